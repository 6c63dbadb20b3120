/*
 * Empty interface shared by messages and their builders, such as Item and ConfigBuilder.
 */
package app.config.flag;

public interface MessageOrBuilder {
}
