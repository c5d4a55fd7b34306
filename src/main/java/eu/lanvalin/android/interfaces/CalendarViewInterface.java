package eu.lanvalin.android.interfaces;

import java.util.Calendar;

/**
 * Každý view, který je kalendář, by měl implementovat tento interface
 *
 */

public interface CalendarViewInterface {

    /**
     * Metoda vrátí kalendář, na kterém je aktuálně view zobrazen - to může být rok, nebo jedana
     * konkrétní neděle
     * @return Calendar - aktuální kalendář View metody
     */
    public Calendar getCurrentCalendar();

    /**
     * Informuje rootview, že se změnil kalendář.
     *
     * @param calendar Calendar který je teď na view zobrazen
     * @param oldCalendar Calendar který byl před tímto na view zobrazen
     */
    public void updateCalendar(Calendar calendar, Calendar oldCalendar);

}
