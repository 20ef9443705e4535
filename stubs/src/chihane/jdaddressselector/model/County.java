// Stand-in for the JD-style address selector's County model: a county's id and name.
package chihane.jdaddressselector.model;

public class County {
    public int id;
    public String name;
}
