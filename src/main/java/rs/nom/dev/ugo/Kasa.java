package rs.nom.dev.ugo;

import java.util.HashMap;
import java.util.Map;

import org.javalite.activejdbc.Base;
import org.javalite.activejdbc.connection_config.DBConfiguration;

import rs.nom.dev.ugo.models.Table;
import rs.nom.dev.ugo.umodels.UTable;

public class Kasa {

    public static Map<Integer, UTable> allTables = new HashMap<>();

    /**
     * Opens the database on the calling thread and loads every table into allTables.
     */
    public static void otvoriBazu() {
        DBConfiguration.loadConfiguration("/database.properties");
        Base.open();
        for (Table t : Table.<Table>findAll()) {
            allTables.put(t.getInteger("id"), new UTable(t));
        }
    }
}
