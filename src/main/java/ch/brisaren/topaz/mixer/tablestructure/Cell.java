package ch.brisaren.topaz.mixer.tablestructure;

import ch.brisaren.topaz.core.QI;

import com.sun.star.beans.Property;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.beans.XPropertySetInfo;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.table.BorderLine;
import com.sun.star.table.XCell;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;

import java.util.HashMap;
import java.util.Map;

/**
 * modele d'une cellule de table: retient le colSpan et les styles (bordures, couleur de fond) de la cellule source.
 */
class Cell {
    /**
     * Stays 1 unless the cell text starts with a "#n#" prefix that parses.
     */
    private int colSpan = 1;
    private Map<String, Object> properties;

    /**
     * Order matters: the level expression is removed first, so a span prefix that followed it is
     * at the start when despan reads it. Borders are learned last and then cleared on the source
     * cell.
     */
    Cell(final XCell cell) {
        XText cellText = QI.XText(cell);
        Level.delevelise(cellText);
        despan(cellText);
        learnPropertiesFrom(cell);
    }

    /**
     * si la candidate a la bonne forme (#1#), on lit le colSpan et on supprime ce prefixe du texte.
     *
     * @param txtCandidate
     */
    private void despan(XText txtCandidate) {
        String fullCellText = txtCandidate.getString();
        if ((fullCellText.length() > 0) && (fullCellText.charAt(0) == '#')) {
            // The search starts at index 2, so at least one character must sit between the two
            // '#'. For example, "#3#text" gives colSpan 3 and removes 3 characters.
            int secondSharpIdx = fullCellText.indexOf('#', 2);
            if (secondSharpIdx > 0) {
                try {
                    // A non-numeric span throws NumberFormatException, which is caught below;
                    // colSpan stays 1 and the text keeps its prefix.
                    colSpan = Integer.parseInt(fullCellText.substring(1, secondSharpIdx));

                    XTextCursor cursor = txtCandidate.createTextCursor();
                    cursor.gotoStart(false);
                    // Selects secondSharpIdx + 1 characters, which is the prefix including both
                    // '#'.
                    cursor.goRight((short) (secondSharpIdx + 1), true);
                    cursor.setString("");
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }
        }
    }

    /**
     * cette fonction vient apprendre les caracteristiques de mise en forme de cette cellule (bordures et couleur de
     * fond), puis supprime les bordures de la cellule source.
     */
    private void learnPropertiesFrom(XCell cell) {
        // FIXME comment gere-t'on les "heritages" ???????????????

        properties = new HashMap<String, Object>();

        XPropertySet xCellProps = QI.XPropertySet(cell);
        XPropertySetInfo propsInfo = xCellProps.getPropertySetInfo();

        Property[] allProps = propsInfo.getProperties();

        // Each BorderLine property is copied field by field into a new struct. The source cell
        // then gets a default BorderLine in place of its border.
        for (int i = 0; i < allProps.length; i++) {
            try {
                String propName = allProps[i].Name;
                // pour moi, les bordures sont du type COM.BORDERLINE
                if ("com.sun.star.table.BorderLine".equals(allProps[i].Type.getTypeName())) {
                    // copie de la bordure

                    BorderLine originalBorder = (BorderLine) xCellProps.getPropertyValue(propName);

                    BorderLine border = new BorderLine();
                    border.Color = originalBorder.Color;
                    border.InnerLineWidth = originalBorder.InnerLineWidth;
                    border.LineDistance = originalBorder.LineDistance;
                    border.OuterLineWidth = originalBorder.OuterLineWidth;

                    properties.put(propName, border);

                    // now supprime la BorderLine de cette Cell
                    border = new BorderLine();

                    try {
                        xCellProps.setPropertyValue(propName, border);
                    } catch (PropertyVetoException e) {
                        e.printStackTrace();
                    } catch (com.sun.star.lang.IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // patron de cellule
                // TODO a voir le CellProtection
                if ("BackColor".equals(propName)) {
                    properties.put(propName, xCellProps.getPropertyValue(propName));
                }
            } catch (UnknownPropertyException e) {
                // permet de ne pas planter si une propriete n'est pas accessible
                e.printStackTrace();
            } catch (WrappedTargetException e) {
                // permet de ne pas planter si une propriete n'est pas accessible
                e.printStackTrace();
            }
        }
    }

    /**
     * applique les styles de cette cellule-ci sur la celulle donne si nous avons les proprietes correspondantes.
     *
     * @param daCell destination des styles
     * @see #learnPropertiesFrom(XCell)
     */
    void applyStylesTo(XCell daCell) {

        XPropertySet xCellProps = QI.XPropertySet(daCell);
        XPropertySetInfo propsInfo = xCellProps.getPropertySetInfo();
        Property[] allProps = propsInfo.getProperties();

        for (Property tmpProp : allProps) {
            try {

                String propName = tmpProp.Name;
                if (properties.containsKey(propName)) {

                    if ("com.sun.star.table.BorderLine".equals(tmpProp.Type.getTypeName())) {
                        // copie de la bordure a appliquer

                        BorderLine originalBorder = (BorderLine) properties.get(propName);

                        BorderLine border = new BorderLine();
                        border.Color = originalBorder.Color;
                        border.InnerLineWidth = originalBorder.InnerLineWidth;
                        border.LineDistance = originalBorder.LineDistance;
                        border.OuterLineWidth = originalBorder.OuterLineWidth;

                        xCellProps.setPropertyValue(propName, border);

                    }
                    if ("BackColor".equals(propName)) {
                        // ne pas buter sur le CellProtection
                        try {
                            xCellProps.setPropertyValue(propName, properties.get(propName));
                        } catch (PropertyVetoException e) {
                            e.printStackTrace();
                        } catch (com.sun.star.lang.IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (UnknownPropertyException e) {
                // permet de ne pas planter si une propriete n'est pas accessible
                e.printStackTrace();
            } catch (WrappedTargetException e) {
                // permet de ne pas planter si une propriete n'est pas accessible
                e.printStackTrace();
            } catch (PropertyVetoException e) {
                // A veto or illegal argument on a border is logged, and the next property is still
                // tried.
                e.printStackTrace();
            } catch (com.sun.star.lang.IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    int getColSpan() {
        return colSpan;
    }
}
