/*
 * Reads the first line of a text file and parses it as a Double. It returns null when the file is
 * empty, when the line is not a number, or when any other error occurs. A missing file is the only
 * failure passed on to the caller, as FileNotFoundException.
 */
package com.pribeno.optimizer.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

public class DoubleFileReader {

    public static Double readDoubleFromFile(String filePath) throws FileNotFoundException {
        try {
            File temperatureFile = new File(filePath);

            FileInputStream fis = new FileInputStream(temperatureFile);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);

            String line;
            // Only one readLine happens, and the finally block closes all three streams whether or
            // not that read throws; parsing runs after they are closed.
            try {
                line = bufferedReader.readLine();
            } finally {
                bufferedReader.close();
                isr.close();
                fis.close();
            }

            if (line == null) {
                return null;
            } else {
                Double temperature = null;
                try {
                    // Double.parseDouble ignores surrounding whitespace, so " 42.5 " gives 42.5;
                    // "abc" logs a stack trace and null is returned.
                    temperature = Double.parseDouble(line);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return temperature;
            }
        }catch (FileNotFoundException e) {
            // Rethrown here so that the generic Exception handler below does not swallow it.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
