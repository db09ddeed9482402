/*
 * Wraps a Table row and reads its price column as a BigDecimal.
 */
package rs.nom.dev.ugo.umodels;

import java.math.BigDecimal;

import rs.nom.dev.ugo.models.Table;

public class UTable {

    public Table model;

    public UTable(Table model) {
        this.model = model;
    }

    public BigDecimal getPrice() {
        return model.getBigDecimal("price");
    }
}
