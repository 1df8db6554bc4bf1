package context;

/**
 * The context a block is dispatched in.
 */
public interface DispatchContext {
}
