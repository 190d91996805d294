package app.store;

/** A stored row of the controls table: the last reported state of one control. */
public class ControlState {
    public String name;
    public Boolean isFlag;
    public String flagKey;
    public String flagValue;
    public String flagVariant;
    public String flagPayload;
}
