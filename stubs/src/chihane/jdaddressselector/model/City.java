// Stand-in for the JD-style address selector's City model: a city's id and name.
package chihane.jdaddressselector.model;

public class City {
    public int id;
    public String name;
}
