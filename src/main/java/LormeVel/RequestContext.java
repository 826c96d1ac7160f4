package LormeVel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The context of an operation: its attributes (such as "connection"), its input parameters, and
 * the rows it outputs (setOutput fills the current row, addRow adds it).
 */
public class RequestContext {
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final Map<String, String> parameters = new HashMap<String, String>();
    private Map<String, String> output = new LinkedHashMap<String, String>();
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

    public Object getAttribute(String name) {
        return this.attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        this.attributes.put(name, value);
    }

    public String getParameter(String name) {
        return this.parameters.get(name);
    }

    public void setParameter(String name, String value) {
        this.parameters.put(name, value);
    }

    public void setOutput(String name, String value) {
        this.output.put(name, value);
    }

    public void addRow() {
        this.rows.add(this.output);
        this.output = new LinkedHashMap<String, String>();
    }

    public List<Map<String, String>> getRows() {
        return this.rows;
    }
}
