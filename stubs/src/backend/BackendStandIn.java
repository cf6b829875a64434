// Stand-in for the app's backend: a small in-memory HTTP server for tests and local runs, not the real service.
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Answers the app's form POSTs from state loaded from a seed file; updates change that state. */
public final class BackendStandIn {
    private static final String PREFIX = "/api/v1/stokist/";
    private static final String NO_STOCKIST = "Unknown stockist";

    private final JSONObject db;
    private final Path photo;
    private final HttpServer server;
    private final Random random = new Random();
    private final Map<Integer, JSONObject> stockists = new HashMap<>(), categories = new HashMap<>(),
            variants = new HashMap<>(), orders = new HashMap<>(), suborders = new HashMap<>(),
            categoryOfSub = new HashMap<>(), productOfVariant = new HashMap<>();
    private final Map<String, Map<String, String>> last = new HashMap<>();

    private BackendStandIn(Path seed, int port) throws IOException, JSONException {
        db = new JSONObject(Files.readString(seed));
        photo = seed.resolveSibling("placeholder.png");
        for (JSONObject s : list(db, "stockists")) stockists.put(id(s), s);
        for (JSONObject c : list(db, "categories")) {
            categories.put(id(c), c);
            for (JSONObject sub : list(c, "subcategories")) categoryOfSub.put(id(sub), c);
        }
        for (JSONObject p : list(db, "products"))
            for (JSONObject v : list(p, "variants")) { variants.put(id(v), v); productOfVariant.put(id(v), p); }
        for (JSONObject o : list(db, "orders")) {
            orders.put(id(o), o);
            for (JSONObject so : list(o, "suborders")) suborders.put(id(so), so);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public static BackendStandIn start(int port) {
        return start(Path.of("stubs", "seed.json"), port);
    }

    public static BackendStandIn start(Path seed, int port) {
        try {
            return new BackendStandIn(seed, port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot start backend stand-in: " + e, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Map<String, String> lastParams(String endpoint) {
        return last.get(endpoint);
    }

    /** Handles one request; returns null for an unknown endpoint. */
    public synchronized JSONObject call(String endpoint, Map<String, String> params) {
        last.put(endpoint, new LinkedHashMap<>(params));
        try {
            return switch (endpoint) {
                case "mobile-number" -> signIn(params);
                case "product-categories" -> productCategories(params);
                case "products" -> products(params, false);
                case "inventories" -> products(params, true);
                case "inventory/update" -> toggleInventory(params);
                case "manage-inventory" -> manageInventory(params);
                case "update-stock" -> updateStock(params);
                case "product-quantity/update" -> changeQuantity(params);
                case "offers" -> offers(params);
                case "add/offer" -> addOffer(params);
                case "orders" -> orders(params, "pending");
                case "on-going/orders" -> orders(params, "accepted");
                case "delivered/orders" -> orders(params, "delivered");
                case "rejected/orders" -> orders(params, "rejected");
                case "order/details" -> orderDetails(params);
                case "order/change-status" -> changeStatus(params);
                default -> null;
            };
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + backend.baseUrl());
        Thread.currentThread().join();
    }

    // ---- endpoints ----

    private JSONObject signIn(Map<String, String> p) throws JSONException {
        for (JSONObject s : stockists.values()) {
            if (s.optString("mobile_number").equals(p.get("mobile_number"))) {
                s.put("device_token", p.getOrDefault("device_token", ""));
                String otp = String.valueOf(1000 + random.nextInt(9000));
                return ok(obj("otp", otp, "id", id(s), "type", s.optString("type")));
            }
        }
        return fail("Mobile number is not registered");
    }

    private JSONObject productCategories(Map<String, String> p) throws JSONException {
        JSONObject s = find(stockists, p, "stockist_id");
        if (s == null) return fail(NO_STOCKIST);
        JSONArray data = new JSONArray();
        for (JSONObject c : list(db, "categories")) {
            if (c.optString("type").equals(s.optString("type")))
                data.put(obj("id", id(c), "name", c.optString("name"), "photo", baseUrl() + "photos/" + id(c) + ".png"));
        }
        return ok(data);
    }

    private JSONObject products(Map<String, String> p, boolean flagsOnly) throws JSONException {
        JSONObject s = find(stockists, p, "stokist_id"), c = find(categories, p, "productcategory_id");
        if (s == null) return fail(NO_STOCKIST);
        if (c == null) return fail("Unknown category");
        JSONArray data = new JSONArray();
        for (JSONObject sub : list(c, "subcategories")) {
            for (JSONObject pr : productsOf(sub)) {
                JSONArray vs = new JSONArray();
                for (JSONObject v : list(pr, "variants")) {
                    JSONObject e = carried(s, id(v));
                    Object inventory = flagsOnly ? (Object) (e != null) : e == null ? false : obj("quantity", e.opt("current_stock"));
                    vs.put(obj("id", id(v), "name", v.optString("name"), "inventory", inventory));
                }
                data.put(obj("id", id(pr), "name", pr.optString("name"), "productvariants", vs));
            }
        }
        return ok(data);
    }

    private JSONObject toggleInventory(Map<String, String> p) throws JSONException {
        JSONObject s = find(stockists, p, "stokist_id"), v = find(variants, p, "productvariant_id");
        if (s == null) return fail(NO_STOCKIST);
        if (v == null) return fail("Unknown product variant");
        JSONObject e = entry(s, id(v));
        boolean on = e == null || !"Yes".equals(e.optString("is_active"));
        (e == null ? newEntry(s, id(v)) : e).put("is_active", on ? "Yes" : "No");
        return ok(on ? "Added to inventory" : "Removed from inventory");
    }

    private JSONObject manageInventory(Map<String, String> p) throws JSONException {
        JSONObject s = find(stockists, p, "stockist_id"), c = find(categories, p, "category_id");
        if (s == null) return fail(NO_STOCKIST);
        if (c == null) return fail("Unknown category");
        String keyword = p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        JSONArray data = new JSONArray();
        for (JSONObject sub : list(c, "subcategories")) {
            JSONArray products = new JSONArray();
            for (JSONObject pr : productsOf(sub)) {
                if (!pr.optString("name").toLowerCase(Locale.ROOT).contains(keyword)) continue;
                JSONArray vs = new JSONArray();
                for (JSONObject v : list(pr, "variants")) {
                    JSONObject e = entry(s, id(v));
                    JSONArray own = new JSONArray();
                    if (e != null) own.put(pick(e, "is_active", "selling_price", "current_stock"));
                    vs.put(obj("id", id(v), "variant_name", v.optString("name"), "price", v.opt("price"),
                            "stockistproductvariant", own));
                }
                products.put(obj("id", id(pr), "name", pr.optString("name"), "productvariants", vs));
            }
            if (keyword.isEmpty() || products.length() > 0)
                data.put(obj("id", id(sub), "name", sub.optString("name"), "products", products));
        }
        return ok(data);
    }

    private JSONObject updateStock(Map<String, String> p) throws JSONException {
        JSONObject s = find(stockists, p, "stockist_id"), v = find(variants, p, "variant_id");
        if (s == null) return fail(NO_STOCKIST);
        if (v == null) return fail("Unknown product variant");
        String amount = p.getOrDefault("amount", ""), stock = p.getOrDefault("stock", "");
        Object price = num(amount), count = num(stock);
        if (!amount.isEmpty() && price == null || !stock.isEmpty() && count == null)
            return fail("Price and stock must be numbers");
        JSONObject e = entry(s, id(v));
        if (e == null) e = newEntry(s, id(v));
        if (price != null) e.put("selling_price", price);
        if (count != null) e.put("current_stock", count);
        e.put("is_active", p.getOrDefault("is_active", e.optString("is_active")));
        return ok("Stock updated");
    }

    private JSONObject changeQuantity(Map<String, String> p) throws JSONException {
        JSONObject s = find(stockists, p, "stockist_id");
        if (s == null) return fail(NO_STOCKIST);
        Integer variantId = intParam(p, "variant_id"), quantity = intParam(p, "quantity");
        JSONObject e = variantId == null ? null : carried(s, variantId);
        String type = p.getOrDefault("type", "");
        if (e == null) return fail("This product is not in your inventory");
        if (quantity == null || quantity <= 0) return fail("Quantity must be a positive whole number");
        if (!type.equals("add") && !type.equals("remove")) return fail("Type must be add or remove");
        double stock = e.opt("current_stock") instanceof Number n ? n.doubleValue() : 0;
        stock += type.equals("add") ? quantity : -quantity;
        if (stock < 0) return fail("Not enough stock to remove " + quantity);
        e.put("current_stock", whole(stock));
        return ok("Stock " + (type.equals("add") ? "added" : "removed"));
    }

    private JSONObject offers(Map<String, String> p) throws JSONException {
        JSONObject s = find(stockists, p, "stockist_id");
        if (s == null) return fail(NO_STOCKIST);
        JSONArray data = new JSONArray();
        for (JSONObject o : list(db, "offers")) {
            if (o.optInt("stockist_id") == id(s))
                data.put(pick(o, "offer_text", "coupon_code", "start_date", "expiry_date", "discount_percentage", "amount"));
        }
        return ok(data);
    }

    private JSONObject addOffer(Map<String, String> p) throws JSONException {
        JSONObject s = find(stockists, p, "stockist_id");
        if (s == null) return fail(NO_STOCKIST);
        String percent = p.getOrDefault("discount_percentage", ""), amount = p.getOrDefault("amount", "");
        if (percent.isEmpty() == amount.isEmpty()) return fail("Give either a discount percentage or an amount");
        if (num(percent) == null && num(amount) == null) return fail("The discount must be a number");
        for (String key : List.of("coupon_code", "offer_text", "start_date", "expiry_date")) {
            if (p.getOrDefault(key, "").isEmpty()) return fail(key.replace('_', ' ') + " is required");
        }
        db.getJSONArray("offers").put(obj("stockist_id", id(s), "offer_text", p.get("offer_text"),
                "coupon_code", p.get("coupon_code"), "start_date", p.get("start_date"), "expiry_date", p.get("expiry_date"),
                "discount_percentage", num(percent), "amount", num(amount), "offer_type", p.get("offer_type")));
        return ok("Offer added");
    }

    private JSONObject orders(Map<String, String> p, String status) throws JSONException {
        JSONObject s = find(stockists, p, "stokist_id");
        if (s == null) return fail(NO_STOCKIST);
        JSONArray data = new JSONArray();
        for (JSONObject o : list(db, "orders")) {
            for (JSONObject so : list(o, "suborders")) {
                if (so.optInt("stockist_id") != id(s) || !so.optString("status").equals(status)) continue;
                int items = 0;
                long amount = 0;
                for (JSONObject line : list(o, "lines")) {
                    if (typeOf(line).equals(s.optString("type"))) { items++; amount += total(line); }
                }
                JSONObject order = obj("order_date", o.opt("order_date"), "order_time", o.opt("order_time"),
                        "gross_total", grossTotal(o), "laststatus", obj("name", status),
                        "user", pick(o.getJSONObject("user"), "first_name", "last_name", "useraddresses"));
                data.put(obj("id", id(so), "suborder_number", so.opt("suborder_number"), "order_id", id(o),
                        "no_of_items", items, "status", status, "store_product_amount", amount, "order", order));
            }
        }
        return ok(data);
    }

    private JSONObject orderDetails(Map<String, String> p) throws JSONException {
        JSONObject o = find(orders, p, "order_id");
        if (o == null) return fail("Unknown order");
        long store = 0, addon = 0;
        JSONArray lines = new JSONArray();
        for (JSONObject line : list(o, "lines")) {
            int variantId = line.optInt("variant_id");
            String type = typeOf(line);
            if (type.equals("Alcoholic")) store += total(line); else addon += total(line);
            JSONObject product = obj("name", productOfVariant.get(variantId).optString("name"), "productcategory", obj("type", type));
            lines.put(obj("quantity", line.optInt("quantity"), "price", line.optInt("price"), "total_amount", total(line),
                    "productvariant", obj("name", variants.get(variantId).optString("name"), "product", product)));
        }
        JSONObject agent = o.optJSONObject("deliveryagent");
        return ok(obj("orderstatus", obj("name", o.optString("status")), "addon_total", addon,
                "delivery_fees", o.optInt("delivery_fees"), "gross_total", grossTotal(o), "order_number", o.opt("order_number"),
                "total_store_product_amount", store, "order_date", o.opt("order_date"), "order_time", o.opt("order_time"),
                "useraddress", obj("area", o.opt("area")), "user", pick(o.getJSONObject("user"), "mobile_number"),
                "deliveryagent", agent == null ? null : pick(agent, "full_name", "mobile_number"), "ordervariants", lines));
    }

    private JSONObject changeStatus(Map<String, String> p) throws JSONException {
        JSONObject so = find(suborders, p, "suborder_id");
        String status = p.getOrDefault("status", "");
        if (so == null) return fail("Unknown order");
        if (!status.equals("accepted") && !status.equals("rejected")) return fail("Status must be accepted or rejected");
        if (!so.optString("status").equals("pending")) return fail("Order is already " + so.optString("status"));
        so.put("status", status);
        return ok("Order " + status);
    }

    // ---- state helpers ----

    private List<JSONObject> productsOf(JSONObject sub) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject pr : list(db, "products")) if (pr.optInt("subcategory_id") == id(sub)) result.add(pr);
        return result;
    }

    private static JSONObject entry(JSONObject stockist, int variantId) {
        for (JSONObject e : list(stockist, "inventory")) if (e.optInt("variant_id") == variantId) return e;
        return null;
    }

    private static JSONObject carried(JSONObject stockist, int variantId) {
        JSONObject e = entry(stockist, variantId);
        return e != null && "Yes".equals(e.optString("is_active")) ? e : null;
    }

    private static JSONObject newEntry(JSONObject stockist, int variantId) throws JSONException {
        JSONObject e = obj("variant_id", variantId, "is_active", "No", "selling_price", 0, "current_stock", 0);
        JSONArray all = stockist.optJSONArray("inventory");
        if (all == null) stockist.put("inventory", all = new JSONArray());
        all.put(e);
        return e;
    }

    private String typeOf(JSONObject line) {
        JSONObject product = productOfVariant.get(line.optInt("variant_id"));
        return categoryOfSub.get(product.optInt("subcategory_id")).optString("type");
    }

    private static long total(JSONObject line) {
        return (long) line.optInt("quantity") * line.optInt("price");
    }

    private static long grossTotal(JSONObject order) {
        long sum = order.optInt("delivery_fees");
        for (JSONObject line : list(order, "lines")) sum += total(line);
        return sum;
    }

    // ---- JSON and parameter helpers ----

    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray array = o.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) result.add(array.optJSONObject(i));
        return result;
    }

    private static int id(JSONObject o) {
        return o.optInt("id");
    }

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
        return o;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : keys) o.put(key, from.has(key) ? from.opt(key) : JSONObject.NULL);
        return o;
    }

    private static JSONObject ok(Object dataOrMessage) throws JSONException {
        return new JSONObject().put("success", true).put(dataOrMessage instanceof String ? "message" : "data", dataOrMessage);
    }

    private static JSONObject fail(String message) throws JSONException {
        // data is there, as null, for callers that read it before success
        return new JSONObject().put("success", false).put("data", JSONObject.NULL).put("message", message);
    }

    private static Integer intParam(Map<String, String> p, String key) {
        String value = p.get(key);
        return value != null && value.matches("\\d{1,9}") ? Integer.valueOf(value) : null;
    }

    private static JSONObject find(Map<Integer, JSONObject> table, Map<String, String> p, String key) {
        Integer id = intParam(p, key);
        return id == null ? null : table.get(id);
    }

    /** A non-negative decimal number (whole ones as Long), or null when the text is not one. */
    private static Object num(String text) {
        return text != null && text.matches("\\d+(\\.\\d+)?") ? whole(Double.parseDouble(text)) : null;
    }

    private static Object whole(double d) {
        return d == Math.rint(d) ? (Object) (long) d : (Object) d;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String endpoint = exchange.getRequestURI().getPath().substring(PREFIX.length());
            if (endpoint.startsWith("photos/") && exchange.getRequestMethod().equals("GET")) {
                send(exchange, 200, "image/png", Files.readAllBytes(photo));
                return;
            }
            JSONObject reply = call(endpoint, parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
            if (reply == null) send(exchange, 404, "text/plain; charset=utf-8", ("No endpoint " + endpoint).getBytes(UTF_8));
            else send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}
