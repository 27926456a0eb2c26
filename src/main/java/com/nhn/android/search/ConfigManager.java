/*
 * Resolves named service settings (address, port, enable flag and extra key/value pairs) from two
 * sources. The constructor gathers ServiceConfig constants declared in BuildConfig by reflection,
 * and a SAX list parser reads an optional config.xml once. The parser handler builds one
 * ServiceConfig per service element and keeps those whose enable flag holds in enabledServices,
 * keyed by their name element. getItem and getString use that XML map when parsing succeeded and
 * fall back to the BuildConfig map otherwise, while getInt uses only the XML map. getInstance
 * triggers the one-time load, whose loaded flag lives in a static store shared by all instances.
 */
package com.nhn.android.search;

import com.nhn.android.apptoolkit.ListXmlParserHandler;
import com.nhn.android.apptoolkit.SAXListXmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

    /**
     * Set by every constructor call, so constructing a ConfigManager directly replaces the shared
     * one.
     */
    static ConfigManager instance = null;

    static ConfigStore store = new ConfigStore();

    static class ConfigStore {

        Map<String, ServiceConfig> items = new HashMap<String, ServiceConfig>();

        /**
         * Static, so the file is read at most once per process. A second instance keeps xmlEnabled
         * false because isEnabled will not parse again.
         */
        boolean loaded = false;

    }


    public static class ServiceConfig {

        public String name;

        public String serverAddress;

        public int serverPort;

        public long time;

        /**
         * Defaults to true, so a service without an enable element is kept.
         */
        public boolean enable = true;

        /**
         * Created on the first element that is not one of the named fields. It stays null until
         * then, which getExtra treats as no value.
         */
        Map<String, String> extras = null;

        public String getExtra(String key) {
            String ret = null;
            if (extras != null) {
                ret = extras.get(key);
            }
            return ret;
        }

    }

    final ListXmlParserHandler parserHandler = new ListXmlParserHandler() {

        // Shared across callbacks: onStartItem replaces it for each service element, and onElement
        // fills it in.
        ServiceConfig currentService = null;

        @Override
        public void onElement(String targetElement, String buf, Object currentBean, SAXListXmlParser.FilterType type) {

            // Elements seen before the first service item are ignored.
            if (currentService == null) {
                return;
            }

            targetElement = targetElement.replace(" \t", "");
            buf = buf.trim();

            // Empty names or values are skipped, so a blank element leaves the field's default in
            // place.
            if (targetElement.length() <= 0 || buf.length() <= 0) {
                return;
            }

            if (targetElement.equalsIgnoreCase("name")) {
                currentService.name = buf.trim();
            } else if (targetElement.equalsIgnoreCase("server-address")) {
                currentService.serverAddress = buf;
            } else if (targetElement.equalsIgnoreCase("server-port")) {
                try {
                    // A non-numeric port becomes 0 rather than failing the whole parse.
                    currentService.serverPort = Integer.parseInt(buf);
                } catch (Exception e) {
                    e.printStackTrace();
                    currentService.serverPort = 0;
                }
            } else if (targetElement.equalsIgnoreCase("time")) {
                try {
                    // A non-numeric time likewise becomes 0.
                    currentService.time = Long.parseLong(buf);
                } catch (Exception e) {
                    e.printStackTrace();
                    currentService.time = 0;
                }
            } else if (targetElement.equalsIgnoreCase("enable")) {
                try {
                    // parseBoolean does not throw. Any value other than true, in any case, gives
                    // false and keeps the service out of enabledServices.
                    currentService.enable = Boolean.parseBoolean(buf);
                } catch (Exception e) {
                }
            } else {

                if (currentService.extras == null) {
                    currentService.extras = new HashMap<String, String>();
                }

                // Unknown elements go to extras under their element name. For example, a show-log
                // element with text true gives extra show-log = true, which isLoggingEnabled
                // reads.
                currentService.extras.put(targetElement, buf);
            }

        }

        @Override
        public void onEndItem(String target, Object bean, SAXListXmlParser.FilterType type) {

            if (currentService.enable) {
                // Keyed by the name element, so a later service with the same name replaces an
                // earlier one.
                enabledServices.put(currentService.name, currentService);
            }
        }

        @Override
        public void onStartItem(String target, Object bean, SAXListXmlParser.FilterType type) {

            if (target.equalsIgnoreCase("service")) {
                currentService = new ServiceConfig();
            }

        }

    };

    // enabled 된 아이템들을 전부 모아놓은 맵.
    Map<String, ServiceConfig> enabledServices = new HashMap<String, ServiceConfig>();

    // enabled 되지 않은 아이템들을 포함한 전체 리스트
    Map<String, ServiceConfig> configsByName = new HashMap<String, ServiceConfig>();

    public ConfigManager() {

        instance = this;

        // BuildConfig 에 선언된 ServiceConfig 타입 필드들을 필드 이름으로 등록
        try {
            // Only fields whose declared type is exactly ServiceConfig are registered, under the
            // field's own name; a field named FOO becomes key FOO.
            Class<?> myObjectClass = Class.forName("com.nhn.android.search.BuildConfig");

            for (Field field : myObjectClass.getDeclaredFields()) {
                try {
                    if (field.getType() == ServiceConfig.class) {

                        // For a static field the object passed to get is ignored. A failure on one
                        // field is printed, and only that field is skipped.
                        ServiceConfig config = (ServiceConfig) field.get(field.getType()
                                .newInstance());

                        // The name is written onto the object the field holds, since get returns
                        // that reference.
                        config.name = field.getName();

                        configsByName.put(config.name, config);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
            // The key argument is unused; this call only performs the one-time XML load.
            instance.isEnabled(null);
        }
        return instance;
    }

    SAXListXmlParser xmlParser = null;

    boolean xmlEnabled = false;

    public int getInt(String serviceName, int defaultValue) {

        // Returns the XML port only and has no BuildConfig fallback, so without XML the default
        // comes back.
        if (xmlEnabled) {
            ServiceConfig config = enabledServices.get(serviceName);

            if (config != null) {
                // A matched service with an empty name does not count, and the default is used.
                if (config.name != null && config.name.length() > 0) {
                    return config.serverPort;
                }
            }
        }
        return defaultValue;
    }

    public ServiceConfig getItem(String key) {

        ServiceConfig ret = null;

        // When XML is on but the key is missing from the enabled map, for example a service
        // disabled in the file, the BuildConfig entry under the same key is used.
        if (xmlEnabled && enabledServices != null && !enabledServices.isEmpty()
                && enabledServices.containsKey(key)) {
            ret = enabledServices.get(key);
        } else {
            if (configsByName != null && !configsByName.isEmpty()
                    && configsByName.containsKey(key)) {
                ret = configsByName.get(key);
            }
        }

        return ret;
    }

    public String getValue(String key, String defaultValue) {
        String ret = defaultValue;
        // Normalises the key to BuildConfig style, so use-foo becomes USE_FOO. That same key is
        // then used for the XML map as well.
        ServiceConfig item = getItem(key.toUpperCase().replace("-", "_"));
        if (item != null) {
            // Only the extra named value is read; an item without it yields the default.
            String value = item.getExtra("value");
            if (value != null) {
                return value;
            }
        }
        return ret;
    }

    public String getString(String serviceName, String defaultValue) {

        String ret = defaultValue;

        if (xmlEnabled) {
            ServiceConfig config = enabledServices.get(serviceName);

            if (config != null) {
                if (config.name != null && config.name.length() > 0) {
                    // Here the XML address wins, even when the service had no server-address
                    // element and the address is null.
                    ret = config.serverAddress;
                    return ret;
                }
            }
        }

        // The fallback uses the normalised BuildConfig key, so web-api becomes WEB_API.
        String key = serviceName.toUpperCase().replaceAll("-", "_");
        ServiceConfig config = configsByName.get(key);

        if (config != null) {
            if (config.name != null && config.name.length() > 0) {
                ret = config.serverAddress;
            }
        }

        return ret;
    }

    public boolean isLoggingEnabled() {
        // The key is passed as is, so the lookup needs an entry named exactly logging.
        ServiceConfig logging = getItem("logging");

        if (logging != null) {
            String showValue = logging.getExtra("show-log");
            if (logging != null && showValue != null) {
                if (showValue.equalsIgnoreCase("true")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Loads config.xml from the app's files directory once, when present: its enabled services
     * then win over the defaults. Without that file XML stays off. Returns whether XML is on.
     */
    public boolean isEnabled(String key) {
        if (!store.loaded) {
            // Set before the attempt, so a missing or unreadable file is not retried.
            store.loaded = true;
            try {
                File file = new File(SearchApplication.getAppContext().getFilesDir(), "config.xml");
                if (file.exists()) {
                    InputStream in = new FileInputStream(file);
                    try {
                        xmlParser = new SAXListXmlParser(parserHandler);
                        xmlParser.setRootXPath("/config/service");
                        // XML counts as on only when doParse reports 1. With any other result,
                        // items the handler already added to enabledServices are ignored by every
                        // lookup.
                        xmlEnabled = xmlParser.doParse(in) == 1;
                    } finally {
                        // Closed in finally, so the stream is released even when parsing throws.
                        in.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return xmlEnabled;
    }

    public boolean isWebDebugging() {
        ServiceConfig config = getItem("web-debugging");

        if (config != null) {
            // Only a debugging extra equal to true, ignoring case, turns this on.
            String showValue = config.getExtra("debugging");
            if (config != null && showValue != null) {
                if (showValue.equalsIgnoreCase("true")) {
                    return true;
                }
            }
        }
        return false;

    }

    public boolean isTimezoneOnly() {
        // Upper-casing and the replace leave a fixed key, USE_ONLY_TIMEZONE.
        String key = "use_only_timezone".toUpperCase().replaceAll("-", "_");
        ServiceConfig config = getItem(key);
        if (config != null) {
            String showValue = config.getExtra("value");
            if (config != null && showValue != null) {
                if (showValue.equalsIgnoreCase("true")) {
                    return true;
                }
            }
        }
        return false;
    }
}
