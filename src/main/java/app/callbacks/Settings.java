package app.callbacks;

/** A type the messaging-layer state (app.callbacks.InAppState) names; it holds no members. */
public class Settings {
}
