/*
 * Thread that applies its stored Android priority inside run, because setThreadPriority acts on
 * the calling thread, then runs its target.
 */
package unnamed;

public final class PriorityThread extends Thread {
    public final int priority;
    
    public PriorityThread(final Runnable target, final String name, final int priority) {
        super(target, name);
        this.priority = priority;
    }
    
    @Override
    public final void run() {
        android.os.Process.setThreadPriority(this.priority);
        super.run();
    }
}
