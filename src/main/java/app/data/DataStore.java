package app.data;

/** A type the messaging-layer state (app.callbacks.InAppState) names; it holds no members. */
public class DataStore {
}
