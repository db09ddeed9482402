/*
 * Shows a modal dialog of tabs built by GroupPanel from a layout string, plus an extra tab that
 * summarises every table in Kasa.allTables with a nonzero price and the sum of those prices. The
 * summary rows are computed once, when the dialog is built, by the inner TableModel. A button on
 * the east side sets "opened" to 0 on every table's model in one transaction and then schedules a
 * WebOpenTablesSync. The main method opens the database, shows the dialog with a sample layout,
 * prints selectedID and closes the database.
 */
package com.melvinix.tables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.plaf.metal.MetalTabbedPaneUI;
import javax.swing.table.AbstractTableModel;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.models.TableGroup;
import rs.nom.dev.ugo.services.WebOpenTablesSync;
import rs.nom.dev.ugo.umodels.UTable;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.Utils;

public class TableSelector extends JDialog {

    /**
     * Starts at -1 and is printed by main after the modal dialog returns; no code in this class
     * assigns it.
     */
    public int selectedID = -1;

    public TableSelector(Frame owner, String title, String layout) {
        // Passing true makes the dialog modal, so setVisible(true) blocks its caller until the
        // dialog is hidden or disposed.
        super(owner, title, true);
        setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

        setLayout(new BorderLayout());
        setSize(732, 640);

        setLocationRelativeTo(null);
        // The window close button has no effect, so the dialog closes only when code hides or
        // disposes it.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // GroupPanel receives the layout string and this dialog; the summary tab is appended after
        // whatever tabs it creates.
        GroupPanel tabs = new GroupPanel(layout, null, this);
        tabs.addTab("- OTV -", getTablesSummaryTab());

        // If the Metal UI or the colours cannot be applied, only the exception message is printed
        // and the tabs keep their current UI.
        try {
            tabs.setUI(new MetalTabbedPaneUI());
            tabs.setOpaque(true);
            tabs.setBackground(new Color(40, 84, 125));
            tabs.setForeground(Color.WHITE);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        JButton btnOtkljucajStolove = new JButton(Language.get("OTKLJUČAJ STOLOVE"));
        btnOtkljucajStolove.setFont(btnOtkljucajStolove.getFont().deriveFont(Font.BOLD));
        btnOtkljucajStolove.setForeground(Color.RED);
        btnOtkljucajStolove.addActionListener((ActionEvent e) -> {
            otkljucajSveStolove();
        });

        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.setBackground(new Color(40, 84, 125));
        eastPanel.add(btnOtkljucajStolove, BorderLayout.NORTH);

        add(tabs, BorderLayout.CENTER);
        add(eastPanel, BorderLayout.EAST);
    }

    private void otkljucajSveStolove() {
        // otkljucaj sve stolove
        Base.openTransaction();
        for (UTable ut : Kasa.allTables.values()) {
            ut.model.setInteger("opened", 0);
            ut.model.saveIt();
        }
        Base.commitTransaction();
        // Any Throwable from the sync, including an Error, is ignored, so the confirmation message
        // still appears after the database commit.
        try {
            WebOpenTablesSync.scheduleSync();
        } catch (Throwable t) {}
        JOptionPane.showMessageDialog(this, Language.get("Svi stolovi su otključani."));
    }

    private Component getTablesSummaryTab() {
        JScrollPane sp;
        JTable listaStolova;
        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.setBackground(new Color(28, 45, 61));
        sp = new JScrollPane();
        listaStolova = new JTable();
        listaStolova.setEnabled(true);
        listaStolova.setOpaque(true);
        listaStolova.setFillsViewportHeight(true);
        listaStolova.setBackground(Color.WHITE);
        // The rows and the total are computed once, in the model's constructor, so the tab shows
        // the amounts as they were when the dialog opened.
        TableModel tmodel = new TableModel();
        listaStolova.setModel(tmodel);

        sp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 20));
        sp.setViewportView(listaStolova);

        // The label reads total once; it does not change if table prices change while the dialog
        // is open.
        JLabel lblTotal = new JLabel(Language.get("Ukupno na stolovima") + ": " + tmodel.total + " " + Utils.valuta(), JLabel.RIGHT);
        lblTotal.setFont(new Font("Arial", Font.BOLD, 24));
        lblTotal.setForeground(Color.WHITE);
        lblTotal.setBorder(BorderFactory.createEtchedBorder());
        lblTotal.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        wrapper.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        wrapper.add(sp, BorderLayout.CENTER);
        wrapper.add(lblTotal, BorderLayout.PAGE_END);
        return wrapper;
    }

    /**
     * Holds one row per priced table, ordered by group name and then table name, with columns for
     * group, name and amount.
     */
    private class TableModel extends AbstractTableModel {

        private List<TableGroup> tableGroups;
        private String[] tableModelColumnNames = new String[]{Language.get("Grupa"), Language.get("Naziv"), Language.get("Iznos")};
        private Class[] tableModelColumnTypes = new Class[]{String.class, String.class, BigDecimal.class};
        /**
         * Sum of the nonzero prices. For example, tables priced 0, 120.50 and 30 give two rows and
         * a total of 150.50.
         */
        public BigDecimal total = BigDecimal.ZERO;
        private Map<Integer, UTable> allTables;
        /**
         * Each entry is {UTable, price}; the price is kept so that getValueAt does not call
         * getPrice again.
         */
        private List<Object[]> tables = new ArrayList<>();

        public TableModel() {
            this.allTables = Kasa.allTables;
            tableGroups = TableGroup.findAll();

            total = BigDecimal.ZERO;

            for (UTable ut : allTables.values()) {

                BigDecimal amount = ut.getPrice();
                // compareTo ignores scale, so both 0 and 0.00 are treated as empty tables and
                // skipped.
                if (BigDecimal.ZERO.compareTo(amount) == 0) {
                    continue;
                }

                total = total.add(amount);

                tables.add(new Object[]{ut, amount});
            }

            // sorting by table groupName, tableName

            Collections.sort(tables, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] o1, Object[] o2) {
                    String tgroup1Name = "";
                    String tgroup2Name = "";

                    // Both group names come from a linear scan of tableGroups on each comparison.
                    // A table_group_id that matches no group leaves "", which sorts before any
                    // named group.
                    for (TableGroup g : tableGroups) {
                        if (Objects.equals(g.getId(), ((UTable) o1[0]).model.getInteger("table_group_id"))) {
                            tgroup1Name = g.getString("name");
                        }
                        if (Objects.equals(g.getId(), ((UTable) o2[0]).model.getInteger("table_group_id"))) {
                            tgroup2Name = g.getString("name");
                        }
                    }

                    int res = tgroup1Name.compareTo(tgroup2Name);

                    // Equal group names fall back to table names. These are plain String
                    // comparisons, so "T10" sorts before "T2".
                    if (res == 0) {
                        res = ((UTable) o1[0]).model.getString("name").compareTo(
                                ((UTable) o2[0]).model.getString("name")
                        );
                    }

                    return res;
                }
            });
        }

        @Override
        public int getRowCount() {
            return tables.size();
        }

        @Override
        public int getColumnCount() {
            return tableModelColumnNames.length;
        }

        @Override
        public String getColumnName(int col) {
            return tableModelColumnNames[col];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return tableModelColumnTypes[columnIndex];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    for (TableGroup g : tableGroups) {
                        // Uses the same group lookup as the comparator; a table with no matching
                        // group shows an empty string.
                        if (Objects.equals(g.getId(), ((UTable) tables.get(rowIndex)[0]).model.getInteger("table_group_id"))) {
                            return g.getString("name");
                        }
                    }
                    return "";
                case 1:
                    return ((UTable) tables.get(rowIndex)[0]).model.getString("name");
                case 2:
                    // The stored price is shown through toString, so its scale is kept, for
                    // example "30.00".
                    return tables.get(rowIndex)[1].toString();
            }
            return "";
        }
    }

    public static void main(String[] args) throws Exception {
        // The whole demo runs on the event thread, and invokeAndWait blocks main until it
        // finishes. Kasa.otvoriBazu runs before the dialog is built because TableModel reads
        // Kasa.allTables and TableGroup.findAll.
        EventQueue.invokeAndWait(() -> {
            Kasa.otvoriBazu();
            TableSelector frame = new TableSelector(null, "Moving and Scaling",
                    ("SALA,ImeSale,200,0,0,-1\n"
                            + "STO,ImeStola,0,200,0,250,250,45,100,50,KRUZNI,-1\n"
                            + "STO,ImeStola2,0,0,200,150,150,0,80,50,KVADRATNI,-1"));
            // Blocks until the modal dialog is closed, so selectedID is printed and Base.close
            // runs only after that.
            frame.setVisible(true);
            System.out.println(frame.selectedID);
            Base.close();
        });
    }
}
