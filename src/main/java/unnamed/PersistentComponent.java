/*
 * Base for components saved by GameStateManager: save writes one marker byte and load checks it, a
 * negative marker skips both, and onLoad and onStart do nothing.
 */
package unnamed;

import java.nio.ByteBuffer;

public class PersistentComponent {
    protected byte marker;
    protected int id;
    
    public PersistentComponent(int id) {
        super();
        this.marker = 100;
        this.id = id;
    }
    
    public void onLoad() {
    }
    
    public void onStart() {
    }
    
    public boolean load(ByteBuffer in) {
        return null != in && (this.marker < 0 || in.get() == this.marker);
    }
    
    public boolean save(ByteBuffer out) {
        if (this.marker >= 0) {
            out.put(this.marker);
        }
        return true;
    }
}
