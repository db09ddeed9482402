/*
 * ActiveJDBC model for the tables table, found by the library's plural naming.
 */
package rs.nom.dev.ugo.models;

import org.javalite.activejdbc.Model;

public class Table extends Model {
}
