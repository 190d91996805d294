/*
 * Declares one lookup that returns an ElementFilter for a given class.
 */
package app.service;

public interface ServiceLocator {
    ElementFilter getService(Class<?> serviceClass);
}
