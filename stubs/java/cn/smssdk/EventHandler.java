// Stand-in for the Mob SMS SDK's event handler: told the outcome of code requests and checks.
package cn.smssdk;

/**
 * Registered with SMSSDK.registerEventHandler; afterEvent is called on the thread that made the
 * SMSSDK call.
 */
public abstract class EventHandler {

    /**
     * event is SMSSDK.EVENT_*, result SMSSDK.RESULT_*, data the payload or a Throwable on error.
     */
    public void afterEvent(int event, int result, Object data) {
        // Subclasses override this; by default an event is ignored.
    }
}
