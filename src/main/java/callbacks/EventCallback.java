package callbacks;

/** A host listener type the SDK keeps; nothing in the SDK calls a member of it. */
public interface EventCallback {
}
