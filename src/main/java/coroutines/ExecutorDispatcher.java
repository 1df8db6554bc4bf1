package coroutines;

import java.io.Closeable;

/**
 * A Dispatcher that can be closed. By default there is nothing to release; dispatchers that must
 * refuse or release something override close.
 */
public abstract class ExecutorDispatcher extends Dispatcher implements Closeable {
	@Override
	public void close() {
	}
}
