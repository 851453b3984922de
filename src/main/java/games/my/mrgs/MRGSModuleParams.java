package games.my.mrgs;

/**
 * Base of the parameters that a single module takes at init.
 */
public abstract class MRGSModuleParams {
}
