package app.service;

/** A service ServiceLocator hands out; nothing calls a member of it. */
public interface ElementFilter {
}
