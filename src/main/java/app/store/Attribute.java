/*
 * Plain holder for one named string value kept as an attributes row.
 */
package app.store;

public class Attribute {

    public String attributeName;

    public String attributeValue;
}
