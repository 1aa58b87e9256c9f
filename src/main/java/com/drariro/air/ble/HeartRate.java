/*
 * Holds one day of rates. The array is stored and returned as the same object, so writes through
 * either reference are seen by both.
 */
package com.drariro.air.ble;

/**
 * One day of heart rates as the band reports them: date as yyyy-MM-dd, one rate per hour.
 */
public class HeartRate
{
    private String date;
    private byte[] rates;

    public HeartRate(String date, byte[] hourlyRates)
    {
        this.date = date;
        this.rates = hourlyRates;
    }

    public String getDate()
    {
        return date;
    }

    // 24 rates, hour 0 first; read each as (rate & 0xFF)
    public byte[] getRates()
    {
        return rates;
    }
}
