package listeners;

/**
 * Registered with VodDataManager for kind list changes.
 */
public interface VodKindListener {
}
