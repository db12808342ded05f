package listeners;

/**
 * Registered with VodDataManager for movie list changes.
 */
public interface VodMovieListener {
}
