/*
 * Two-step lifecycle: init acquires resources and close releases them.
 */
package jalnemex.gentletap.util;

public interface InitAndCloseable {
    public abstract void init();
    public abstract void close();
}
