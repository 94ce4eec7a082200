/*
 * Keeps one registry of persistent components and difficulty modes and saves them all into a
 * single "gameState" buffer. startGame runs a fixed order: onLoad on every item, then restore from
 * storage, then onStart, so restored data lands on loaded structures before components start. The
 * saved format is a header, the current mode id, then one record per item of a length int, an id
 * int and the item's own payload. Reading walks those records and hands each one, as its own
 * bounded buffer, to the item with the matching id.
 */
package unnamed;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GameStateManager {
    /**
     * Singleton created by init; every static method here reads it.
     */
    public static GameStateManager instance;
    /**
     * items holds every persisted component, modes included; modes holds only DifficultyMode
     * entries.
     */
    protected ArrayList items, modes;
    protected int version;
    public DifficultyMode currentMode;
    public int currentId;
    
    public static void init() {
        if (null == GameStateManager.instance) {
            GameStateManager.instance = new GameStateManager();
            // A TimedRecord is the first item, ahead of any mode or the puzzle.
            GameStateManager.instance.items.add(new TimedRecord());
            BaseApplication.instance.components.add(GameStateManager.instance);
        }
    }
    
    public static void startGame() {
        final ArrayList temp = GameStateManager.instance.items;
        // The puzzle joins items only here, so it must be assigned before startGame to be loaded
        // and saved.
        if (null != GameStateManager.instance.puzzle) {
            temp.add(GameStateManager.instance.puzzle);
        }
        for (int i = 0, len = temp.size(); i < len; ++i) {
            ((PersistentComponent)temp.get(i)).onLoad();
        }
        // Restore must come after onLoad, since load implementations write into structures that
        // onLoad builds.
        final boolean restored = GameStateManager.restoreState();
        for (int i = 0, len = temp.size(); i < len; ++i) {
            ((PersistentComponent)temp.get(i)).onStart();
        }
        // Falls back to currentId when restore set no mode; with no modes registered nothing
        // changes.
        if (null == GameStateManager.instance.currentMode) {
            GameStateManager.instance.setCurrentMode(
                GameStateManager.instance.currentId);
        }
        // A successful restore is followed at once by writing the current state back.
        if (restored) {
            GameStateManager.save();
        }
    }
    
    private GameStateManager() {
        super();
        this.version = 2;
        this.items = new ArrayList();
        this.modes = new ArrayList();
    }
    
    /**
     * Linear search; returns the first item with the id, or null.
     */
    public final PersistentComponent findItem(int id) {
        for (int i = 0, l = this.items.size(); i < l; ++i) {
            final PersistentComponent temp = (PersistentComponent)this.items.get(i);
            if (temp.id == id) {
                return temp;
            }
        }
        return null;
    }
    
    /**
     * Linear search over modes only; returns the first match or null.
     */
    public final DifficultyMode findMode(int id) {
        for (int i = 0, l = this.modes.size(); i < l; ++i) {
            final DifficultyMode temp = (DifficultyMode)this.modes.get(i);
            if (temp.id == id) {
                return temp;
            }
        }
        return null;
    }
    
    /**
     * Unknown ids are ignored, so a stored id without a registered mode keeps the current mode.
     */
    public final void setCurrentMode(int id) {
        final DifficultyMode dm = this.findMode(id);
        if (null != dm) {
            this.currentId = id;
            this.currentMode = dm;
        }
    }
    
    /**
     * The first mode added becomes current until setCurrentMode picks another.
     */
    public final void addMode(DifficultyMode dm) {
        if (null == this.currentMode) {
            this.currentMode = dm;
            this.currentId = dm.getId();
        }
        this.modes.add(dm);
        this.items.add(dm);
    }
    
    public static void save() {
        if (null != GameStateManager.instance) {
            // The buffer size comes from the application, and the state must fit in it.
            final ByteBuffer temp = ByteBuffer.allocate(BaseApplication.instance.stateBufferSize);
            GameStateManager.instance.writeState(temp);
            Utils.saveBuffer("gameState", temp);
        }
    }
    
    protected static boolean restoreState() {
        final ByteBuffer temp = Utils.loadBuffer("gameState", GameStateManager.instance.version);
        // Success depends only on a buffer being loaded, because readState returns 0 in every
        // case.
        return null != temp && GameStateManager.instance.readState(temp) == 0;
    }
    
    protected final void writeState(ByteBuffer out) {
        Utils.writeHeader(out, this.version);
        out.putInt(this.currentId);
        for (int i = 0, l = this.items.size(); i < l; ++i) {
            this.writeItem((PersistentComponent)this.items.get(i), out);
        }
    }
    
    /**
     * A record is a length slot, the id, then the payload. The length counts the payload only,
     * e.g. mark 20 with a 5-byte payload ends at 33, and 33 - 20 - 8 = 5.
     */
    protected final boolean writeItem(PersistentComponent temp, ByteBuffer out) {
        if (null == temp) {
            return false;
        }
        final int mark = out.position();
        out.putInt(0);
        out.putInt(temp.id);
        if (!temp.save(out)) {
            ((Buffer)out).position(mark);
            return false;
        }
        out.putInt(mark, out.position() - mark - 8);
        return true;
    }
    
    /**
     * Any exception, such as a truncated record, ends the loop and keeps the items already read.
     */
    protected final int readState(ByteBuffer in) {
        try {
            this.setCurrentMode(in.getInt());
            while (in.hasRemaining()) {
                final int len = in.getInt();
                // Each item reads from a view over the same backing array, limited to its record
                // length, so it cannot read into the next record. This relies on the loaded buffer
                // having an array.
                this.readItem(in.getInt(), ByteBuffer.wrap(in.array(),
                    in.arrayOffset() + in.position(), len));
                ((Buffer)in).position(len + in.position());
            }
        }
        catch (Throwable t) { }
        return 0;
    }
    
    protected final boolean readItem(int id, ByteBuffer in) {
        for (int i = 0, l = this.items.size(); i < l; ++i) {
            final PersistentComponent temp = (PersistentComponent)this.items.get(i);
            if (temp.id == id) {
                // Only the first item with the id gets the data; records with unknown ids are
                // skipped.
                return temp.load(in);
            }
        }
        return false;
    }
    public PuzzleBoard puzzle;
}
