/*
 * Tests the dispatchers and their scheduler: which threads run submitted blocks, how many run at
 * once, whether idle workers end, and how a work queue orders, limits and hands out tasks. The
 * peak helper holds every block at a gate so concurrency can be counted. It then releases the
 * blocks and checks that each ran on a thread with the expected name prefix.
 */
package dispatch.core;

import static org.junit.Assert.*;

import context.EmptyDispatchContext;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import org.junit.Test;

public class DispatchersTest {

    /** Runs n blocks held at a gate until `expect` run at once; returns the peak of blocks at once. */
    static int peak(Consumer<Runnable> submit, int n, int expect, String threadPrefix) throws Exception {
        // now counts blocks waiting inside the gate, max is the highest value now reached, and
        // foreign counts blocks run on threads without the prefix.
        AtomicInteger now = new AtomicInteger(), max = new AtomicInteger(), foreign = new AtomicInteger();
        CountDownLatch gate = new CountDownLatch(1), done = new CountDownLatch(n);
        for (int i = 0; i < n; i++) {
            submit.accept(() -> {
                if (!Thread.currentThread().getName().startsWith(threadPrefix)) foreign.incrementAndGet();
                max.accumulateAndGet(now.incrementAndGet(), Math::max);
                try { gate.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
                now.decrementAndGet();
                done.countDown();
            });
        }
        while (now.get() < expect) Thread.sleep(5);
        // Once expect blocks are in, another 200 ms lets any block beyond the limit start and
        // raise max. If fewer than expect ever start, the wait above spins until the test's
        // timeout.
        Thread.sleep(200);
        gate.countDown();
        // All n blocks must finish within 10 s of the gate opening.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, foreign.get());
        return max.get();
    }

    @Test(timeout = 30000)
    public void ioRunsOnPoolThreadsWithinParallelism() throws Exception {
        // At least 64; on an 8-core machine this is 64, and 72 blocks are sent, so 8 of them must
        // wait.
        int parallelism = Math.max(64, Runtime.getRuntime().availableProcessors());
        assertEquals(parallelism, peak(IoDispatcher.INSTANCE::execute, parallelism + 8, parallelism, "DefaultDispatcher-worker-"));
    }

    @Test(timeout = 30000)
    public void defaultAndNewPoolRunOnTheirOwnThreads() throws Exception {
        peak(r -> DefaultDispatcher.INSTANCE.dispatch(EmptyDispatchContext.INSTANCE, r), 3, 3, "DefaultDispatcher-worker-");
        ThreadPoolDispatcher pool = new ThreadPoolDispatcher(2, 8, "pool", TimeUnit.SECONDS.toNanos(1));
        // non-blocking blocks: never more than corePoolSize at once
        assertEquals(2, peak(r -> pool.dispatch(EmptyDispatchContext.INSTANCE, r), 5, 2, "pool-worker-"));
    }

    @Test(timeout = 30000)
    public void blockingTasksGrowToMaxPoolAndIdleWorkersEnd() throws Exception {
        // Core size 1, maximum size 3, and idle workers kept for 100 ms.
        CoroutineScheduler s = new CoroutineScheduler(1, 3, "ka", TimeUnit.MILLISECONDS.toNanos(100));
        // IO-context blocks count as blocking, so with 5 submitted the pool must grow to its
        // maximum of 3. The loop that follows then waits until every ka-worker thread has exited
        // after idling past the keep-alive; otherwise the 30 s timeout fails the test.
        assertEquals(3, peak(r -> s.dispatch(r, SchedulerDefaults.IO_TASK_CONTEXT, false), 5, 3, "ka-worker-"));
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("ka-worker-"))) Thread.sleep(20);
    }

    @Test
    public void unconfinedRunsInPlace() {
        Thread[] ran = new Thread[1];
        // The block must run synchronously on the calling thread.
        UnconfinedDispatcher.INSTANCE.dispatch(EmptyDispatchContext.INSTANCE, () -> ran[0] = Thread.currentThread());
        assertSame(Thread.currentThread(), ran[0]);
    }

    @Test
    public void runnableTaskCallsAfterTaskWhenBlockThrows() {
        AtomicInteger after = new AtomicInteger();
        TaskContext context = new TaskContext() {
            public void afterTask() { after.incrementAndGet(); }
            public int getTaskMode() { return 0; }
        };
        try {
            // The block's exception must reach the caller, and afterTask must still run exactly
            // once.
            new RunnableTask(() -> { throw new IllegalStateException(); }, 0, context).run();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(1, after.get());
    }

    static Task task(TaskContextImpl context) {
        return new RunnableTask(() -> {}, 0, context);
    }

    @Test
    public void workQueueOrderLimitAndSteal() {
        WorkQueue q = new WorkQueue();
        Task a = task(SchedulerDefaults.DEFAULT_TASK_CONTEXT), b = task(SchedulerDefaults.IO_TASK_CONTEXT);
        assertNull(q.offer(a));
        assertNull(q.offer(b));
        assertSame(a, q.poll());
        assertSame(b, q.poll());
        assertNull(q.poll());
        // After being emptied, the queue takes 127 more tasks; the next offer hands back the task
        // it could not hold.
        for (int i = 0; i < 127; i++) assertNull(q.offer(task(SchedulerDefaults.DEFAULT_TASK_CONTEXT)));
        Task refused = task(SchedulerDefaults.DEFAULT_TASK_CONTEXT);
        assertSame(refused, q.offer(refused));

        WorkQueue s = new WorkQueue();
        s.offer(a);
        s.offer(b);
        // The flag picks the kind of task: true takes only IO-context tasks and false only the
        // others, and a mismatch yields null and leaves the task in place.
        assertNull(s.tryStealAt(0, true));
        assertSame(a, s.tryStealAt(0, false));
        assertNull(s.tryStealAt(1, false));
        assertSame(b, s.tryStealAt(1, true));
        // Both tasks were stolen, so nothing is left to poll.
        assertNull(s.poll());
    }

    @Test(expected = IllegalStateException.class)
    public void ioCloseThrows() {
        IoDispatcher.INSTANCE.close();
    }
}
