// Part of the stand-in host: the one thread of a side (server or client), ticking 20 times a second and
// running the tasks handed to it, as the game's server and render threads do.
package standin;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class SideThread {
    private final String name;
    private final ScheduledExecutorService thread;
    private volatile Thread current;

    protected SideThread(String name) {
        this.name = name;
        this.thread = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, name + " thread"));
        call(() -> current = Thread.currentThread());
    }

    /** One tick of this side. */
    protected abstract void tick();

    protected void startTicking() {
        thread.scheduleAtFixedRate(() -> guarded("tick", this::tick), 50, 50, TimeUnit.MILLISECONDS);
    }

    private void guarded(String what, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            System.out.println("[" + name + "] " + what + " error: " + t);
            t.printStackTrace(System.out);
        }
    }

    /** Runs the task on this side's thread and waits for it. */
    public void call(Runnable task) {
        if (Thread.currentThread() == current) {
            task.run();
            return;
        }
        try {
            thread.submit(task).get();
        } catch (Exception e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    public void execute(Runnable runnable) {
        thread.execute(() -> guarded("task", runnable));
    }

    public void stop() { thread.shutdownNow(); }
}
