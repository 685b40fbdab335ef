package config;

/**
 * Settings handed to an ItemListHolder when it is built.
 */
public interface HolderConfig {
}
