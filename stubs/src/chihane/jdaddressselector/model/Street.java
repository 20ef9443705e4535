// Stand-in for the JD-style address selector's Street model: a street's id and name.
package chihane.jdaddressselector.model;

public class Street {
    public int id;
    public String name;
}
