/*
 * Builds a tabbed view of halls from a text layout and lets a click pick a table. The constructor
 * reads the layout line by line, adding a Sala tab for each hall line and a rotated shape to the
 * latest Sala for each table line. A click inside a shape writes that table's id into the shared
 * TableSelector and disposes the selector.
 */
package com.melvinix.tables;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * One tab a hall of the layout, one line an item: "SALA,name,r,g,b,id" opens a hall and
 * "STO,name,r,g,b,x,y,angle,width,height,KRUZNI|KVADRATNI,id" puts a table on the hall above it.
 * A click inside a table sets the selector's selectedID to the table's id and closes the selector.
 */
public class GroupPanel extends JTabbedPane {

    public GroupPanel(String layout, Object unused, TableSelector selector) {
        // Holds the most recent hall, so each STO line must come after a SALA line.
        Sala sala = null;
        for (String line : layout.split("\n")) {
            String[] f = line.split(",");
            // Every line is parsed for a color from fields 2 to 4: a hall's background or a
            // table's fill.
            Color color = new Color(Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
            if (f[0].equals("SALA")) {
                sala = new Sala(selector);
                sala.setBackground(color);
                addTab(f[1], sala);
            } else if (f[0].equals("STO")) {
                double x = Double.parseDouble(f[5]);
                double y = Double.parseDouble(f[6]);
                double w = Double.parseDouble(f[8]);
                double h = Double.parseDouble(f[9]);
                // Any kind other than KRUZNI gives a rectangle.
                Shape shape = f[10].equals("KRUZNI") ? new Ellipse2D.Double(x, y, w, h) : new Rectangle2D.Double(x, y, w, h);
                // Turns about the table's centre: at 100,100, 200 by 20 and 90 degrees, it turns
                // about 200,110 and then spans x 190 to 210 and y 10 to 210.
                shape = AffineTransform.getRotateInstance(Math.toRadians(Double.parseDouble(f[7])), x + w / 2, y + h / 2)
                        .createTransformedShape(shape);
                sala.stolovi.add(new Sto(f[1], color, shape, Integer.parseInt(f[11])));
            }
        }
    }

    private record Sto(String name, Color color, Shape shape, int id) {
    }

    private static class Sala extends JPanel {

        private List<Sto> stolovi = new ArrayList<>();

        public Sala(TableSelector selector) {
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    for (Sto sto : stolovi) {
                        // The first table in layout order whose shape holds the point wins; a
                        // click on no table leaves the selector open.
                        if (sto.shape().contains(e.getPoint())) {
                            selector.selectedID = sto.id();
                            selector.dispose();
                            return;
                        }
                    }
                }
            });
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            for (Sto sto : stolovi) {
                g2.setColor(sto.color());
                g2.fill(sto.shape());
                g2.setColor(Color.BLACK);
                Rectangle r = sto.shape().getBounds();
                // Centres the name across the shape's bounds, with the text baseline at their
                // vertical centre.
                g2.drawString(sto.name(), (int) r.getCenterX() - g2.getFontMetrics().stringWidth(sto.name()) / 2, (int) r.getCenterY());
            }
        }
    }
}
