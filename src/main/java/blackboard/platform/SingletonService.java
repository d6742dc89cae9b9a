package blackboard.platform;

/**
 * Marker interface indicating that the corresponding {@link CorePlatformService} type is
 * a singleton service.
 */
public interface SingletonService {}
