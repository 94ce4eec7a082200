/*
 * A java.util.Random subclass that adds no members of its own.
 */
package eu.bl.common.base;

import java.util.Random;

public class RandomPicker extends Random {
}
