package rs.nom.dev.ugo.models;

import org.javalite.activejdbc.Model;

/**
 * ActiveJDBC model with no members of its own, mapped by library convention.
 */
public class TableGroup extends Model {
}
