/*
 * Per-name reads and writes of a control's flag key, value, variant and payload.
 */
package app.store;

/** The controls table. */
public interface ControlRepository {
    ControlState findByName(String name);

    void insert(ControlState state);

    void updateControl(String name, String flagKey, Boolean isFlag, String flagValue, String flagVariant, String flagPayload);
}
