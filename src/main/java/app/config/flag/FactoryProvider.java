/*
 * Empty interface: it declares no methods and only marks implementing types.
 */
package app.config.flag;

public interface FactoryProvider {
}
