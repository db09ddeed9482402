/*
 * Drives a TableSelector built from a two-hall layout against the real database and checks its
 * open-tables tab, unlocking, web sync and table picking. Setup and teardown open and close the
 * ActiveJDBC connection on the event thread, and every database call in the tests runs there too,
 * because the connection belongs to the thread that opened it. Dialogs that block are started with
 * invokeLater and found by polling, so the test thread never waits on them.
 */
package com.melvinix.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.javalite.activejdbc.Base;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.sun.net.httpserver.HttpServer;

import rs.nom.dev.ugo.Kasa;

/**
 * Caps each test at 30 seconds, so a poll loop waiting for a window that never appears fails
 * instead of hanging.
 */
@Timeout(30)
class TableSelectorTest {

    // The table is 200 by 20 at 100,100, turned upright about its centre 200,110.
    private static final String SALE = "SALA,Prva,200,0,0,1\nSTO,Dugi,0,200,0,100,100,90,200,20,KVADRATNI,7\nSALA,Druga,0,0,200,2";

    private TableSelector selector;

    @BeforeEach
    void otvori() throws Exception {
        // invokeAndWait makes the connection and the selector exist before any test body runs.
        EventQueue.invokeAndWait(() -> {
            Kasa.otvoriBazu();
            selector = new TableSelector(null, "Stolovi", SALE);
        });
    }

    @AfterEach
    void zatvori() throws Exception {
        // Closes the connection on the event thread, the same thread that opened it.
        EventQueue.invokeAndWait(() -> {
            selector.dispose();
            Base.close();
        });
    }

    @Test
    void otvoreniStolovi() {
        GroupPanel tabs = (GroupPanel) selector.getContentPane().getComponent(0);
        // The open-tables tab holds a panel whose first child is a scroll pane around the table
        // and whose second is the total label.
        JPanel wrapper = (JPanel) tabs.getComponentAt(tabs.indexOfTab("- OTV -"));
        JTable table = (JTable) ((JScrollPane) wrapper.getComponent(0)).getViewport().getView();
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getRowCount(); r++) {
            rows.add(table.getValueAt(r, 0) + "|" + table.getValueAt(r, 1) + "|" + table.getValueAt(r, 2));
        }
        // The total is the sum of the Iznos column: 1.00 + 5.00 + 10.50 + 3.25 = 19.75.
        assertEquals(List.of("|Terasa|1.00", "Zona|Sto 1|5.00", "Zona|Sto 2|10.50", "bar|Sank|3.25"), rows);
        assertEquals("Iznos", table.getColumnName(2));
        assertEquals("Ukupno na stolovima: 19.75 RSD", ((JLabel) wrapper.getComponent(1)).getText());
    }

    @Test
    void otkljucavanje() throws Exception {
        assertEquals("Svi stolovi su otključani.", otkljucaj());
        // A one-slot array carries the count out of the lambda, which cannot assign a local.
        long[] zakljucani = new long[1];
        // Counted on the event thread, where the connection lives.
        EventQueue.invokeAndWait(() -> zakljucani[0] = Base.count("tables", "opened <> 0"));
        assertEquals(0, zakljucani[0]);
    }

    @Test
    void sinhronizacija() throws Exception {
        CompletableFuture<String> body = new CompletableFuture<>();
        // Port 0 lets the system pick a free loopback port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            body.complete(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // Length -1 sends the 204 with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // WebOpenTablesSync reads this property for its POST target.
        System.setProperty("web.sync.url", "http://localhost:" + server.getAddress().getPort() + "/");
        try {
            otkljucaj();
            // The POST is sent in the background, so the body is awaited for at most 10 seconds.
            String[] lines = body.get(10, TimeUnit.SECONDS).split("\n");
            // One line per table, so the database is expected to hold five tables, each with its
            // opened field at 0 after unlocking.
            assertEquals(5, lines.length);
            for (String line : lines) {
                assertEquals("0", line.split(",")[2], line);
            }
        } finally {
            // Cleared and stopped in finally so no later test posts to a dead server.
            System.clearProperty("web.sync.url");
            server.stop(0);
        }
    }

    @Test
    void izborStola() throws Exception {
        GroupPanel tabs = (GroupPanel) selector.getContentPane().getComponent(0);
        assertEquals(List.of("Prva", "Druga", "- OTV -"), List.of(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2)));
        // invokeLater keeps the test thread free even if setVisible blocks.
        EventQueue.invokeLater(() -> selector.setVisible(true));
        while (!selector.isShowing()) {
            Thread.sleep(50);
        }
        // The table is upright and spans x 190 to 210, so 150,110 misses it and the id stays -1.
        klik(tabs, 150, 110);
        assertTrue(selector.isShowing());
        assertEquals(-1, selector.selectedID);
        // 200,30 lies inside x 190 to 210 and y 10 to 210, so table 7 is chosen and the selector
        // is disposed.
        klik(tabs, 200, 30);
        assertEquals(7, selector.selectedID);
        assertFalse(selector.isDisplayable());
    }

    private static void klik(GroupPanel tabs, int x, int y) throws Exception {
        // The synthetic click goes straight to the first hall's panel, so x and y are in that
        // panel's coordinates.
        EventQueue.invokeAndWait(() -> tabs.getComponentAt(0).dispatchEvent(
                new MouseEvent(tabs.getComponentAt(0), MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /** Presses the unlock button, then closes the message it shows and returns its text. */
    private String otkljucaj() throws Exception {
        JButton button = (JButton) ((JPanel) selector.getContentPane().getComponent(1)).getComponent(0);
        // invokeLater, because the click opens a message dialog that would keep invokeAndWait from
        // returning.
        EventQueue.invokeLater(button::doClick);
        while (true) {
            for (Window w : Window.getWindows()) {
                // A JOptionPane dialog carries the option pane as the first child of its content
                // pane.
                if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    // Disposing the dialog ends its modal wait, so the button's click handler can
                    // finish.
                    EventQueue.invokeAndWait(w::dispose);
                    return (String) ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
                }
            }
            Thread.sleep(50);
        }
    }
}
