/*
 * A no-argument callback whose run method does nothing unless overridden.
 */
package app.player;

public interface VoidCallback {
    default void run() 
    {
    }
}
