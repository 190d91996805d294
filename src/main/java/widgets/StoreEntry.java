package widgets;

/** An entry of the SDK's widget list; nothing reads a member of it. */
public class StoreEntry {
}
