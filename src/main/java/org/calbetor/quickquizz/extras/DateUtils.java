/*
 * Converts Date or Calendar values to and from text, and clock times to and from seconds since
 * midnight. Each formatting call builds a new SimpleDateFormat, which uses the default locale and
 * time zone. stringHoraToDate rebuilds a Date from a yyyyMMdd string plus a count of seconds.
 */
package org.calbetor.quickquizz.extras;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Day/month/year with a 24-hour clock.
     */
    public static final String PATTERN_FORMAT_DATE_TO_STRING = "dd/MM/yyyy HH:mm";

    public static final String PATTERN_FORMAT_DATE_SIN_HOUR_TO_STRING = "dd/MM/yyyy";

    public static String dateToString(Date fecha){
        final SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_FORMAT_DATE_TO_STRING);
        return dateFormat.format(fecha);
    }

    public static String dateSinHourToString(Date fecha){
        final SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_FORMAT_DATE_SIN_HOUR_TO_STRING);
        return dateFormat.format(fecha);
    }

    // sFecha viene como yyyyMMdd y horaEnSegundos son segundos desde las 00hs.
    public static Date stringHoraToDate(String sFecha, int horaEnSegundos){

        int anyo = Integer.parseInt(sFecha.substring(0,4));
        int mes = Integer.parseInt(sFecha.substring(4,6));
        int dia = Integer.parseInt(sFecha.substring(6,8));

        // For example, 45300 seconds gives hora 12 and minutos 35; leftover seconds are dropped.
        int hora = horaEnSegundos / 3600;
        int minutos = (horaEnSegundos % 3600) / 60;


        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence mes-1. The milliseconds keep the current time's value
        // because set does not clear them.
        calendar.set(anyo, mes-1, dia, hora, minutos, 0);

        return calendar.getTime();
    }

    // Entra una hora calculada con Calendar y
    // sale la hora en segundos desde las 00hs.
    public static int calendarHourInSeconds(Calendar calendar){
        int horaEnSegundos = 0;
        // For example, 1:02:03 adds up to 3600 + 120 + 3 = 3723.
        horaEnSegundos = horaEnSegundos + (calendar.get(Calendar.HOUR_OF_DAY) * 3600);
        horaEnSegundos = horaEnSegundos + (calendar.get(Calendar.MINUTE) * 60);
        horaEnSegundos = horaEnSegundos + calendar.get(Calendar.SECOND);
        return horaEnSegundos;
    }

    public static int stringHourInSeconds(String horaMinuto){
        int horaEnSegundos = 0;
        // Expects "HH:mm", so "09:30" gives 9*3600 + 30*60 = 34200; seconds are never counted.
        horaEnSegundos = horaEnSegundos + (Integer.valueOf(horaMinuto.substring(0, 2)) * 3600);
        horaEnSegundos = horaEnSegundos + (Integer.valueOf(horaMinuto.substring(3, 5)) * 60);
        return horaEnSegundos;
    }

}
