package unnamed;

/**
 * Looks of the messages shown through GameManager.showToast.
 */
public enum ToastStyle {
	SocialImageAndLongTextToast
}
