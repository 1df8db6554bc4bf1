package ads;

/**
 * Created by the screens that show ads; they call nothing on it.
 */
public final class AdManager {
}
