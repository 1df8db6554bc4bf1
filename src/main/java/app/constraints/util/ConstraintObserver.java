package app.constraints.util;

/** Gets each new value of a tracked constraint. */
public interface ConstraintObserver<T> {

    void onConstraintChanged(T newValue);
}
