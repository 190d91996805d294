/*
 * Contract for finding, updating and inserting attribute rows by name.
 */
package app.store;

import java.util.List;

public interface AttributeDao {

    Attribute findByName(String name);

    List<Attribute> findByNames(List<String> names);

    void updateValue(String name, String value);

    void insertAll(Attribute... attributes);
}
