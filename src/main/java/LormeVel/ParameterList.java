package LormeVel;

import java.util.ArrayList;

/**
 * The parameter values of a statement, in the order of its ? parameters.
 */
public class ParameterList extends ArrayList<Parameter> {
}
