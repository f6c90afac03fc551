/*
 * Keeps one process-wide table of conversion rates from a base currency, keyed "FROM->TO", and
 * each instance is one rate. initialize records the context and preference key and starts a
 * background task. That task loads currencies from local storage and refetches them from a web API
 * when the last refresh is over a day old or none are stored. It then resolves the base from
 * preferences, resyncs stored rates if needed, and publishes the table with an identity rate
 * added. Lookups fall back to an identity rate of 1, and save and delete write through the DAO
 * before rebuilding the sorted table.
 */
package com.evdetix.expensemanagercommon.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.database.CurrencyDao;
import com.evdetix.expensemanagercommon.database.ExchangeRateDao;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExchangeRate {

    private static final String API_KEY = "YOUR_API_KEY";
    private static final String API_PATH = "api/v7/";
    /**
     * Shared table keyed by makeKey(from, to). It is null until the first refresh publishes one.
     * It is volatile so that a table swapped in by the background task is seen by other threads.
     */
    private static volatile LinkedHashMap<String, ExchangeRate> rates;
    /**
     * Currency list sorted by label, filled by loadCurrencies either lazily or from the refresh
     * task.
     */
    private static ArrayList<Currency> currencies;
    /**
     * Resolved by loadBaseCurrency. Lookups that build keys read this field directly, so it is
     * null until first resolved.
     */
    private static String baseCurrency;
    /**
     * Set by initialize. While context is null, getBaseUrl uses the default address.
     * loadBaseCurrency needs both context and preferenceKey, and falls back to DEFAULT_CURRENCY
     * without them.
     */
    private static Context context;
    private static String preferenceKey;

    private static final String TAG = "ExchangeRate";

    private static final String BASE_URL = "https://free.currconv.com/";
    public static final String DEFAULT_CURRENCY = "USD";
    public static final double INVALID_RATE = -1.0;
    /**
     * Positive rates below this would print as 0.00000 in the fixed format, so they switch to
     * scientific notation.
     */
    private static final double SMALL_RATE_THRESHOLD = 0.001;
    private static final DecimalFormat rateFormat = new DecimalFormat("0.00000");
    private static final DecimalFormat smallRateFormat = new DecimalFormat("0.#####E0");
    /**
     * Set when the preferred base differs from the one already held. The refresh task clears it
     * once stored rates are resynced for the new base.
     */
    private static boolean baseChanged = false;
    private static boolean initialized = false;

    private String from;
    private String to;
    private double rate;

    public ExchangeRate(String from, String to, double rate) {
        update(from, to, rate);
    }

    /**
     * Shared by the constructor. It overwrites all three fields and does no checks.
     */
    public void update(String from, String to, double rate) {
        this.from = from;
        this.to = to;
        this.rate = rate;
    }

    public String getFrom() {
        return from;
    }

    public String getFromWithSymbol() {
        return from + "(" + Currency.getCodeToName().get(from) + ")";
    }

    public String getToWithSymbol() {
        return to + "(" + Currency.getCodeToName().get(to) + ")";
    }

    public String describe() {
        return getFromWithSymbol()
                + " --> "
                + getToWithSymbol()
                + " ~ "
                + getRateText();
    }

    public String getRateText() {
        return formatRate(rate);
    }

    /**
     * Positive rates under 0.001 use scientific notation, so 0.00042 prints as 4.2E-4. Every other
     * value, including zero and INVALID_RATE, gets five fixed decimals, so 1.2345678 prints as
     * 1.23457. A null rate returns null.
     */
    public static String formatRate(Double rate) {
        if(rate != null) {
            if(rate > 0 && rate < SMALL_RATE_THRESHOLD) {
                return smallRateFormat.format(rate);
            } else {
                return rateFormat.format(rate);
            }
        } else {
            return null;
        }
    }

    public String getTo() {
        return to;
    }

    public double getRate() {
        return rate;
    }

    public static void initialize(Context context, String preferenceKey) {
        // The refresh runs again whenever the table holds only its identity entry or the base is
        // unknown, so a failed first load is retried on a later call. It runs asynchronously, so
        // rates may still be null when this returns.
        if(!initialized || rates == null || rates.size() == 1 || baseCurrency == null) {
            ExchangeRate.context = context;
            ExchangeRate.preferenceKey = preferenceKey;
            refreshInBackground(context);
            initialized = true;
        }
    }

    /**
     * Loading here uses the context stored by initialize.
     */
    private static ArrayList<Currency> getCurrencies() {
        if(currencies == null) {
            loadCurrencies(context);
        }
        return currencies;
    }

    public static ArrayList<Currency> loadCurrencies(Context context) {
        currencies = CurrencyDao.getInstance().getAll(context);
        Collections.sort(currencies, new CurrencyLabelComparator());
        return currencies;
    }

    /**
     * True when no refresh time is stored (read as -1) or the stored one is over a day old. In
     * that case it records now as the refresh time before any fetch, so a failed fetch waits a day
     * before age alone triggers another.
     */
    private static boolean shouldRefresh(Context context) {
        long now = System.currentTimeMillis();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long last = preferences.getLong(context.getString(AppResources.StringIds.pref_currency_refresh_time), -1);
        long ageInMillis = now - last;
        long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
        boolean lastCheckInvalid = last < 0 || ageInMillis > DAY_IN_MILLIS;
        if(lastCheckInvalid) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(context.getString(AppResources.StringIds.pref_currency_refresh_time), now);
            editor.commit();
        }
        return lastCheckInvalid;
    }

    public static void refreshInBackground(Context context) {
        RefreshTask task = new RefreshTask();
        task.execute(context);
    }

    /**
     * Resolves only once; later preference changes are picked up when the refresh task calls
     * loadBaseCurrency again.
     */
    public static String getBaseCurrency() {
        if(baseCurrency == null) {
            loadBaseCurrency();
        }
        return baseCurrency;
    }

    public static String getBaseSymbol() {
        // No currency data yet (nothing fetched) leaves the base without a symbol: "$" stands in.
        String symbol = Currency.getCodeToName() != null ? Currency.getCodeToName().get(getBaseCurrency()) : null;
        return symbol != null ? symbol : "$";
    }

    /**
     * Reads the preferred code, which defaults to USD. If the code is not known to Currency, it
     * uses USD and writes USD back, so the preference stays valid.
     */
    private static void loadBaseCurrency() {
        if(context != null && preferenceKey != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String currencyCode = preferences.getString(preferenceKey, ExchangeRate.DEFAULT_CURRENCY);
            // This must run before baseCurrency is overwritten below, because it compares the old
            // base with the preferred code, ignoring case.
            if(baseCurrency != null && !baseCurrency.equalsIgnoreCase(currencyCode)) {
                ExchangeRate.baseChanged = true;
            }
            if(Currency.containsCode(currencyCode)) {
                ExchangeRate.baseCurrency = currencyCode;
            } else {
                ExchangeRate.baseCurrency = ExchangeRate.DEFAULT_CURRENCY;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(preferenceKey, baseCurrency);
                editor.commit();
            }
        } else {
            baseCurrency = ExchangeRate.DEFAULT_CURRENCY;
        }
    }

    public static void sortAndIndexRates() {
        // LinkedHashMap keeps insertion order, so inserting sorted values makes iteration follow
        // the comparator. The sorted table replaces the shared one whole, so readers never see it
        // part filled.
        ArrayList<ExchangeRate> list = new ArrayList<ExchangeRate>(rates.values());
        Collections.sort(list, new ExchangeRateComparator());
        LinkedHashMap<String, ExchangeRate> sorted = new LinkedHashMap<String, ExchangeRate>();
        for(ExchangeRate item : list) {
            sorted.put(item.getKey(), item);
        }
        rates = sorted;
    }

    /**
     * Multiplies, so a base amount of 10 at rate 0.9 becomes 9.0 in the target currency.
     */
    public double convert(double amount) {
        return amount * rate;
    }

    /**
     * Both codes come from the current baseCurrency field, so it gives "null->null" if the base
     * was never resolved.
     */
    public static ExchangeRate createIdentity() {
        return new ExchangeRate(baseCurrency, baseCurrency, 1);
    }

    public String getKey() {
        return makeKey(from, to);
    }

    /**
     * For example, base USD and target EUR give "USD->EUR". toString uses the same form.
     */
    private static String makeKey(String from, String to) {
        return from + "->" + to;
    }

    public static ExchangeRate findRateTo(String to) {
        return findRateByKey(makeKey(baseCurrency, to));
    }

    /**
     * Never null: an unknown target yields the identity rate, so it returns 1.0.
     */
    public static Double getRateValue(String to) {
        return findRateTo(to).getRate();
    }

    /**
     * Returns a fresh identity rate both when no table is loaded and when the key is missing, so
     * callers never get null and an unknown pair converts 1:1.
     */
    public static ExchangeRate findRateByKey(String key) {
        ExchangeRate result = createIdentity();
        if(rates != null) {
            result = rates.get(key);
            if(result == null) {
                result = createIdentity();
            }
        }
        return result;
    }

    /**
     * Removes the rate from storage, then from the shared table, then re-sorts. The table must
     * already be loaded.
     */
    public void delete(Context context) {
        ExchangeRateDao.getInstance().delete(this, context);
        rates.remove(getKey());
        sortAndIndexRates();
    }

    /**
     * put replaces any entry with the same key, and a new key lands at the end of the map.
     * Re-sorting afterwards restores comparator order.
     */
    public void save(Context context) {
        ExchangeRateDao.getInstance().save(this, context);
        rates.put(getKey(), this);
        sortAndIndexRates();
    }



    /************************ Retrieval Methods ******************************************/

    public static ArrayList<String> getRateKeys() {
        // Returns a copy, so callers can change the list without touching the table.
        if(rates == null) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(rates.keySet());
        }
    }

    public static ExchangeRate[] getAllRates() {
        if(rates == null) {
            return new ExchangeRate[0];
        } else {
            return rates.values().toArray(new ExchangeRate[0]);
        }

    }

    /**
     * Keeps only entries whose from code exactly equals the base, case-sensitive. The table must
     * be loaded.
     */
    public static ExchangeRate[] getRatesFromBase() {
        ArrayList<ExchangeRate> matched = new ArrayList<>();
        for (ExchangeRate rate : rates.values()) {
            if(rate.getFrom().equals(baseCurrency)) {
                matched.add(rate);
            }
        }
        return matched.toArray(new ExchangeRate[0]);
    }

    public static Currency[] getCurrencyArray() {
        return ExchangeRate.getCurrencies().toArray(new Currency[0]);
    }

    /**
     * First checks usage and throws when none is left or the check fails. It then fetches the
     * whole currency list in one request. Each entry becomes a Currency whose symbol falls back to
     * its id. A null body or null parse gives an empty list, which the refresh task does not sync.
     */
    private static ArrayList<Currency> fetchCurrencies() throws Exception {
        ArrayList<Currency> results = new ArrayList<Currency>();
        String baseUrl = getBaseUrl() + API_PATH + "currencies?";
        String data = null;
        if ((!ExchangeRate.hasUsageLeft())) {
            throw new Exception("Currency Lookup limits are exceeded.  Try again in 1 hour.");
        }
        final String url = buildUrl(baseUrl);
        data = fetchUrl(url);
        if(data != null) {
            CurrencyListResponse response = new Gson().fromJson(data, CurrencyListResponse.class);
            if(response != null) {
                Log.i(TAG, response.toString());
                Collection<CurrencyListResponse.CurrencyInfo> list = response.getResults().values();
                for (CurrencyListResponse.CurrencyInfo currencyInfo : list) {
                    Currency currency = new Currency(currencyInfo.getId(), currencyInfo.getSymbolOrId(), currencyInfo.getCurrencyName(), false);
                    results.add(currency);
                }
                Collections.sort(results, new CurrencyLabelComparator());
            }
        }
        return results;
    }

    private static String getBaseUrl() {
        // A setting may point the API at another address; the API's own address is the default.
        return context == null ? BASE_URL : PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(AppResources.StringIds.pref_currency_api_url), BASE_URL);
    }

    /**
     * Joins with "&" when the URL already has a query, otherwise with "?". For example,
     * ".../convert?q=USD_EUR&compact=ultra" gains "&apiKey=" and the key.
     */
    private static String buildUrl(String baseUrl) {
        String url;
        url = baseUrl + (baseUrl.contains("?") ? "&" : "?");
        url += "apiKey=" + API_KEY;
        return url;
    }

    @Override
    public String toString() {
        return from + "->" + to;
    }

    public String toDetailedString() {
        return getFromWithSymbol() + " to " + getToWithSymbol() + " - " + getRateText();
    }

    /**
     * Only changes an existing base->to entry; an unknown target is ignored. The rate is set in
     * place, then save persists it and re-sorts the table.
     */
    public static void updateRate(String to, double rate, Context context) {
        String key = makeKey(baseCurrency, to);
        ExchangeRate record = rates.get(key);
        if(record != null) {
            record.rate = rate;
            record.save(context);
        }
    }

    /**
     * Requests both directions in one query, for example "USD_EUR,EUR_USD". The body is read as a
     * flat map from pair to number and must hold exactly two entries. Each outcome is reported as
     * a ConversionResult with a user-facing message. Only IOException is caught here, so Gson
     * parse errors pass to the caller.
     */
    public static ConversionResult fetchConversion(String from, String to) {
        ConversionResult result = null;
        if(ExchangeRate.hasUsageLeft()) {
            String fromTo = from + "_" + to;
            String toFrom = to + "_" + from;
            String queryParameter = fromTo + "," + toFrom;
            String baseUrl = getBaseUrl() + API_PATH + "convert?q=" + queryParameter + "&compact=ultra";
            final String url = buildUrl(baseUrl);
            String data = null;
            try {
                data = fetchUrl(url);
                if(data != null) {
                    Gson gson = new Gson();
                    Type t = new TypeToken<Map<String, Double>>(){}.getType();
                    Map<String, Double> resultMap = gson.fromJson(data, t);
                    if(resultMap == null || resultMap.size() != 2) {
                        result = new ConversionResult(false, "Exchange rate was unable to be retrieved for the selected currency.", null);
                    } else {
                        Double fromTo_rate = resultMap.get(fromTo);
                        Double toFrom_rate = resultMap.get(toFrom);
                        Double rate = resolveRate(fromTo_rate, toFrom_rate);
                        result = new ConversionResult(true, "SUCCESS", rate);
                    }
                } else {
                    result = new ConversionResult(false, "Failed to retrieve exchange rate.", null);
                }
            } catch(IOException ex) {
                result = new ConversionResult(false, "Unable to connect to internet, please check connection.", null);
            }
        } else {
            result = new ConversionResult(false, "Usage limits exceeded, please try again later.", null);
        }
        return result;
    }

    /**
     * Each check costs one extra request. Usage counts as left only when the reported usage is
     * below 99. An IO error or empty body counts as no usage left.
     */
    private static boolean hasUsageLeft() {
        final String url = buildUrl(getBaseUrl() + "others/usage");
        boolean hasUsage = false;
        try{
            String data = fetchUrl(url);
            if(data != null) {
                UsageResponse usageResponse = new Gson().fromJson(data, UsageResponse.class);
                hasUsage = usageResponse.getUsage() < 99;
            }
        } catch (IOException ex) {
        }
        return hasUsage;
    }

    /**
     * Returns only the first line of the body, so an empty body gives null, which callers treat as
     * failure. The key is masked in the log. IO errors are logged with their stack trace and
     * rethrown.
     */
    private static String fetchUrl(String urlString) throws IOException {
        Log.i(TAG, "URL requested: "+ urlString.replace(API_KEY, "***"));
        String line;
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            line = in.readLine();
            in.close();
        } catch(IOException ex) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);

            Log.e(TAG, "Exception occurred while fetching Currency Data from website.\n" + stringWriter.toString());
            throw ex;
        }
        Log.i(TAG, "Data retrieved: " + line);
        return line;
    }

    /**
     * Prefers the direct rate. When it is missing or below 0.001 and the reverse rate is present
     * and non-zero, it uses the reciprocal of the reverse instead. For example, direct null and
     * reverse 0.5 give 2.0, and direct 0.0004 and reverse 2500 give 1/2500. When neither is
     * usable, the direct value is returned, which may be null.
     */
    private static Double resolveRate(Double fromTo_rate, Double toFrom_rate) {
        Double rate;
        if((fromTo_rate == null || (fromTo_rate != null && fromTo_rate < 0.001)) && toFrom_rate != null && toFrom_rate != 0) {
            rate = 1 / toFrom_rate;
        } else {
            rate = fromTo_rate;
        }
        return rate;
    }

    public static ConversionResult fetchConversionFromBase(String to) {
        return fetchConversion(getBaseCurrency(), to);
    }

    /**
     * The order matters. Currencies are loaded, or refetched and synced, before Currency.load and
     * loadBaseCurrency, so the base is checked against current codes. The base is resolved before
     * rates are resynced and loaded for it. Any exception ends the task and is logged, leaving the
     * previous table in place.
     */
    private static class RefreshTask extends AsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context[] contexts) {
            try {
                currencies = loadCurrencies(contexts[0]);
                boolean isOutOfDate = false;
                boolean updatesMade = false;
                // An empty local list forces a fetch even when the last refresh is recent.
                if (ExchangeRate.shouldRefresh(contexts[0])
                    || currencies == null
                    || currencies.size() == 0) {
                    try {
                        currencies = fetchCurrencies();
                        isOutOfDate = ((currencies != null)
                                && (currencies.size() > 0));
                        if (isOutOfDate) {
                            // Writes the fetched list to storage and marks that rates must be
                            // resynced.
                            CurrencyDao.getInstance().sync(currencies, contexts[0]);
                            updatesMade = true;
                        }
                    } catch (Exception e) {
                        Log.v(TAG, "We were unable to refresh Currencies from the internet.", e);
                    }
                }
                // force the Currency Codes to Load
                Currency.load(contexts[0]);
                ExchangeRate.loadBaseCurrency();
                // The flag is cleared before the resync, so a failing resync is not retried for
                // the same base change.
                if((ExchangeRate.baseChanged) || (updatesMade)) {
                    baseChanged = false;
                    ExchangeRateDao.getInstance().syncRates(currencies, baseCurrency, contexts[0]);
                }
                LinkedHashMap<String, ExchangeRate> loaded = ExchangeRateDao.getInstance().getRatesByFromCode(baseCurrency, contexts[0]);
                ExchangeRate identity = ExchangeRate.createIdentity();
                // The identity rate is always present, so a table of size 1 means no real rates
                // loaded. The table is filled before it is shared.
                loaded.put(identity.getKey(), identity);
                rates = loaded;
                ExchangeRate.sortAndIndexRates();
            } catch (Exception ex) {
                Log.v(TAG, "Sorry, we were unable to refresh Currencies from the internet.", ex);
            }
            return null;
        }
    }

    /**
     * Outcome of fetchConversion: a success flag, a user-facing message, and a rate that is null
     * on failure. Only ExchangeRate can construct it.
     */
    public static class ConversionResult {
        boolean success = false;
        String message = "";
        Double rate;

        private ConversionResult(boolean success, String message, Double rate) {
            this.success = success;
            this.message = message;
            this.rate = rate ;
        }

        public boolean isSuccess() {
            return success;
        }
        public String getMessage() {
            return message;
        }
        public Double getRate() {
            return rate;
        }
    }

    /**
     * Gson target for the currency-list reply, a map whose entries each carry a name, a symbol and
     * an id.
     */
    private static class CurrencyListResponse {

        @SerializedName("results") @Expose
        Map<String, CurrencyInfo> results;

        private static class CurrencyInfo {
            @SerializedName("currencyName") @Expose
            private String currencyName;
            @SerializedName("currencySymbol") @Expose
            private String currencySymbol;
            @SerializedName("id") @Expose
            private String id;

            private String getCurrencyName() {
                return currencyName;
            }

            /**
             * Some entries have no symbol; the id is shown in its place.
             */
            private String getSymbolOrId() {
                return (this.currencySymbol != null) ? this.currencySymbol : this.id;
            }

            private String getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return this.currencyName + " (" + this.id + "-" + getSymbolOrId() + ")";
            }
        }

        public Map<String, CurrencyInfo> getResults() {
            return results;
        }

        private static class CurrencyNameComparator implements Comparator {
            @Override
            public int compare(Object arg0, Object arg1) {
                CurrencyInfo a = (CurrencyInfo) arg0;
                CurrencyInfo b = (CurrencyInfo) arg1;
                return compareNames(a, b);
            }

            public int compareNames(CurrencyInfo a, CurrencyInfo b) {
                return a.getCurrencyName().compareTo(b.getCurrencyName());
            }
        }
    }

    /**
     * Gson target for the usage reply; only usage is read, by hasUsageLeft.
     */
    private static class UsageResponse {
        @SerializedName("timestamp") @Expose
        String timestamp;
        @SerializedName("usage") @Expose
        Integer usage;

        public Integer getUsage() {
            return usage;
        }
    }

    class Pair {
        String code;
        String label;
    }
}
