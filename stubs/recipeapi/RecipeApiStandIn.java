// Stand-in for the recipe web API that com.talsaria.kitchenmate.spoonapi.SpoonApi calls (its four
// paths: recipes/search, recipes/{id}/information, recipes/{id}/analyzedInstructions and
// food/ingredients/autocomplete). That service can't be reached here, so this small local HTTP
// server answers the same paths from the recipe data in recipes.json. It computes each answer from
// the request and gives it in the JSON shapes that the app's kotlinmodel classes read.
package recipeapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local recipe web API on 127.0.0.1, on a port the OS chooses. After {@link #start()}, point the
 * app's base URL at {@link #baseUrl()}. Unknown paths and unknown recipe ids answer 404.
 *
 * <p>The data file is {"equipment": [{id, name, image}], "recipes": [...]}. A recipe holds the
 * answers' plain fields (id, title, servings, readyInMinutes, sourceUrl, sourceName, creditText,
 * aggregateLikes, spoonacularScore, healthScore, weightWatcherSmartPoints, dishTypes, diets,
 * cuisines) and these, from which the answers are built:
 * <ul>
 * <li>image: a path on this server, e.g. "recipeImages/1001-556x370.jpg" (answered as an absolute
 *     URL; every such path serves the placeholder recipe.png beside the data file);</li>
 * <li>flags: the names of its true diet flags (vegetarian, glutenFree, ...; "gaps" for gaps "yes");</li>
 * <li>intolerances: its allergens, e.g. ["egg", "tree nut"], for the search filter only;</li>
 * <li>extendedIngredients: id, name, image, aisle, amount and unit (US measure), original, and
 *     optionally metric [amount, unit] (default: the US measure), consistency (default "solid"),
 *     meta (default []);</li>
 * <li>nutrients: [{name, amount, unit}] per serving;</li>
 * <li>analyzedInstructions: [{name, steps: [{step, ingredients: [ingredient ids of the recipe],
 *     equipment: [equipment ids]}]}] (steps are numbered in order);</li>
 * <li>instructions (optional): plain text; without it the text is the steps joined.</li>
 * </ul>
 */
public class RecipeApiStandIn {

    /** Relative to the project directory, where tests and mvn run. */
    public static final String DEFAULT_DATA_FILE = "stubs/recipeapi/recipes.json";

    private static final String[] FLAGS = {"vegetarian", "vegan", "glutenFree", "dairyFree", "veryHealthy",
            "cheap", "veryPopular", "sustainable", "lowFodmap", "ketogenic", "whole30"};
    private static final String[] PLAIN_FIELDS = {"servings", "readyInMinutes", "sourceUrl", "sourceName",
            "creditText", "aggregateLikes", "spoonacularScore", "healthScore", "weightWatcherSmartPoints"};
    private static final Map<String, String> UNIT_NAMES = Map.of("tbsp", "tablespoon", "tsp", "teaspoon",
            "cup", "cup", "lb", "pound", "oz", "ounce", "g", "gram", "ml", "milliliter", "clove", "clove",
            "can", "can", "pinch", "pinch");
    private static final Pattern RECIPE_PATH = Pattern.compile("/recipes/(\\d+)/(information|analyzedInstructions)");

    private final Gson gson = new Gson();
    private final List<JsonObject> recipes = new ArrayList<>();
    private final Map<String, JsonObject> equipment = new HashMap<>();
    private final byte[] placeholderPng;
    private volatile HttpServer server;

    public RecipeApiStandIn() {
        this(DEFAULT_DATA_FILE);
    }

    /** Reads the data file, and the placeholder recipe.png from the same folder. */
    public RecipeApiStandIn(String dataFile) {
        Path path = Paths.get(dataFile);
        try {
            JsonObject data = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            for (JsonElement r : data.getAsJsonArray("recipes")) recipes.add(r.getAsJsonObject());
            for (JsonElement e : data.getAsJsonArray("equipment")) {
                equipment.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            }
            placeholderPng = Files.readAllBytes(path.resolveSibling("recipe.png"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void start() {
        try {
            // Binds only the loopback address on a port the OS picks, unlike the real service's
            // fixed public host, so the base URL differs on each start.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** "http://127.0.0.1:&lt;port&gt;/", with the trailing slash Retrofit's baseUrl wants. */
    public String baseUrl() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts the server on the data file given (or the default one) and prints its base URL. */
    public static void main(String[] args) {
        RecipeApiStandIn api = new RecipeApiStandIn(args.length > 0 ? args[0] : DEFAULT_DATA_FILE);
        api.start();
        System.out.println(api.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // An apiKey parameter is parsed like any other but never checked, whereas the real
            // service refuses requests without a valid key.
            Map<String, String> q = queryParams(exchange.getRequestURI().getRawQuery());
            Matcher m = RECIPE_PATH.matcher(path);
            JsonObject recipe = m.matches() ? findRecipe(m.group(1)) : null;
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 404, "Not found");
            } else if (path.equals("/recipes/search")) {
                sendJson(exchange, search(q));
            } else if (path.equals("/food/ingredients/autocomplete")) {
                sendJson(exchange, autocomplete(q));
            } else if (path.startsWith("/recipeImages/") && path.length() > "/recipeImages/".length()) {
                // Any image path gets the same placeholder bytes, whereas the real service serves
                // each recipe's own photo.
                send(exchange, 200, "image/png", placeholderPng);
            } else if (recipe != null && m.group(2).equals("information")) {
                sendJson(exchange, information(recipe, "true".equalsIgnoreCase(q.get("includeNutrition"))));
            } else if (recipe != null) {
                sendJson(exchange, instructions(recipe));
            } else {
                sendError(exchange, 404, "Not found: " + path);
            }
        } catch (NumberFormatException e) {
            sendError(exchange, 400, "Bad number: " + e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private JsonObject search(Map<String, String> q) {
        String type = param(q, "type");
        String diet = param(q, "diet");
        List<String> words = split(param(q, "query"), "\\s+");
        List<String> cuisines = split(param(q, "cuisine"), ",");
        List<String> intolerances = split(param(q, "intolerances"), ",");
        List<String> excluded = split(param(q, "excludeIngredients"), ",");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : recipes) {
            List<String> dishTypes = strings(r, "dishTypes");
            List<String> names = ingredientNames(r);
            String text = r.get("title").getAsString().toLowerCase(Locale.ROOT) + " " + String.join(" ", names);
            boolean typeOk = type.isEmpty() || dishTypes.contains(type)
                    || (type.endsWith("s") && dishTypes.contains(type.substring(0, type.length() - 1)));
            boolean dietOk = diet.isEmpty() || strings(r, "diets").contains(diet);
            boolean cuisineOk = cuisines.isEmpty() || !Collections.disjoint(strings(r, "cuisines"), cuisines);
            boolean allergenOk = Collections.disjoint(strings(r, "intolerances"), intolerances);
            boolean dislikeOk = names.stream().noneMatch(n -> excluded.stream().anyMatch(e -> (" " + n + " ").contains(" " + e + " ")));
            if (typeOk && dietOk && cuisineOk && allergenOk && dislikeOk && words.stream().allMatch(text::contains)) {
                hits.add(r);
            }
        }
        // Zero is allowed and there is no upper bound here, whereas the real search takes 1 to 100
        // results.
        int number = Math.max(0, intParam(q, "number", 10));
        int from = Math.min(Math.max(0, intParam(q, "offset", 0)), hits.size());
        JsonArray results = new JsonArray();
        for (JsonObject r : hits.subList(from, from + Math.min(number, hits.size() - from))) {
            JsonObject o = new JsonObject();
            o.add("id", r.get("id"));
            o.add("title", r.get("title"));
            o.add("readyInMinutes", r.get("readyInMinutes"));
            o.add("servings", r.get("servings"));
            o.addProperty("image", imageUrl(r));
            o.addProperty("imageType", imageType(r));
            results.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("offset", from);
        answer.addProperty("number", number);
        answer.addProperty("totalResults", hits.size());
        return answer;
    }

    private JsonObject information(JsonObject r, boolean withNutrition) {
        JsonObject o = new JsonObject();
        o.add("id", r.get("id"));
        o.add("title", r.get("title"));
        o.addProperty("image", imageUrl(r));
        o.addProperty("imageType", imageType(r));
        for (String key : PLAIN_FIELDS) o.add(key, r.get(key));
        List<String> flags = strings(r, "flags");
        for (String flag : FLAGS) o.addProperty(flag, flags.contains(flag.toLowerCase(Locale.ROOT)));
        o.addProperty("gaps", flags.contains("gaps") ? "yes" : "no");
        for (String key : new String[] {"dishTypes", "diets", "cuisines"}) o.add(key, r.get(key));
        JsonArray analyzed = instructions(r);
        o.addProperty("instructions", instructionsText(r, analyzed));
        JsonArray ingredients = new JsonArray();
        for (JsonElement i : r.getAsJsonArray("extendedIngredients")) ingredients.add(extendedIngredient(i.getAsJsonObject()));
        o.add("extendedIngredients", ingredients);
        o.add("analyzedInstructions", analyzed);
        if (withNutrition) o.add("nutrition", nutrition(r));
        return o;
    }

    private JsonObject extendedIngredient(JsonObject i) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"id", "aisle", "image"}) o.add(key, i.get(key));
        o.addProperty("consistency", i.has("consistency") ? i.get("consistency").getAsString() : "solid");
        o.add("name", i.get("name"));
        o.add("nameClean", i.get("name"));
        o.add("original", i.get("original"));
        o.add("originalName", i.get("name"));
        o.add("amount", i.get("amount"));
        o.add("unit", i.get("unit"));
        o.add("meta", i.has("meta") ? i.get("meta") : new JsonArray());
        JsonArray metric = i.has("metric") ? i.getAsJsonArray("metric") : null;
        JsonObject measures = new JsonObject();
        measures.add("us", measure(i.get("amount"), i.get("unit").getAsString()));
        measures.add("metric", metric == null ? measures.get("us") : measure(metric.get(0), metric.get(1).getAsString()));
        o.add("measures", measures);
        return o;
    }

    private static JsonObject measure(JsonElement amount, String unit) {
        String name = UNIT_NAMES.getOrDefault(unit, unit);
        if (!name.isEmpty() && amount.getAsDouble() != 1) name += name.endsWith("ch") ? "es" : "s";
        JsonObject o = new JsonObject();
        o.add("amount", amount);
        o.addProperty("unitShort", unit);
        o.addProperty("unitLong", name);
        return o;
    }

    /** The nutrients as stored, and the share of calories from each macronutrient. */
    private static JsonObject nutrition(JsonObject r) {
        Map<String, Double> amounts = new HashMap<>();
        for (JsonElement n : r.getAsJsonArray("nutrients")) {
            amounts.put(n.getAsJsonObject().get("name").getAsString(), n.getAsJsonObject().get("amount").getAsDouble());
        }
        double carbs = 4 * amounts.getOrDefault("Carbohydrates", 0.0);
        double protein = 4 * amounts.getOrDefault("Protein", 0.0);
        double fat = 9 * amounts.getOrDefault("Fat", 0.0);
        double total = carbs + protein + fat;
        JsonObject o = new JsonObject();
        o.add("nutrients", r.get("nutrients"));
        if (total > 0) {
            JsonObject breakdown = new JsonObject();
            breakdown.addProperty("percentProtein", Math.round(1000 * protein / total) / 10.0);
            breakdown.addProperty("percentFat", Math.round(1000 * fat / total) / 10.0);
            breakdown.addProperty("percentCarbs", Math.round(1000 * carbs / total) / 10.0);
            o.add("caloricBreakdown", breakdown);
        }
        return o;
    }

    /** The recipe's instruction sets, steps numbered, with ingredient and equipment ids expanded. */
    private JsonArray instructions(JsonObject r) {
        Map<String, JsonObject> ingredients = new HashMap<>();
        for (JsonElement i : r.getAsJsonArray("extendedIngredients")) {
            ingredients.put(i.getAsJsonObject().get("id").getAsString(), i.getAsJsonObject());
        }
        JsonArray sets = new JsonArray();
        for (JsonElement s : r.getAsJsonArray("analyzedInstructions")) {
            JsonArray steps = new JsonArray();
            for (JsonElement st : s.getAsJsonObject().getAsJsonArray("steps")) {
                JsonObject step = new JsonObject();
                step.addProperty("number", steps.size() + 1);
                step.add("step", st.getAsJsonObject().get("step"));
                step.add("ingredients", references(st.getAsJsonObject().getAsJsonArray("ingredients"), ingredients));
                step.add("equipment", references(st.getAsJsonObject().getAsJsonArray("equipment"), equipment));
                steps.add(step);
            }
            JsonObject set = new JsonObject();
            set.add("name", s.getAsJsonObject().get("name"));
            set.add("steps", steps);
            sets.add(set);
        }
        return sets;
    }

    private static JsonArray references(JsonArray ids, Map<String, JsonObject> table) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject item = table.get(id.getAsString());
            JsonObject o = new JsonObject();
            o.add("id", item.get("id"));
            o.add("name", item.get("name"));
            o.add("image", item.get("image"));
            out.add(o);
        }
        return out;
    }

    private static String instructionsText(JsonObject r, JsonArray analyzed) {
        if (r.has("instructions")) return r.get("instructions").getAsString();
        List<String> steps = new ArrayList<>();
        for (JsonElement set : analyzed) {
            for (JsonElement step : set.getAsJsonObject().getAsJsonArray("steps")) {
                steps.add(step.getAsJsonObject().get("step").getAsString());
            }
        }
        return String.join(" ", steps);
    }

    /** Distinct ingredient names starting with the query, sorted, at most `number` of them. */
    private JsonArray autocomplete(Map<String, String> q) {
        String prefix = param(q, "query");
        int number = Math.max(0, intParam(q, "number", 10));
        Map<String, JsonElement> images = new TreeMap<>();
        for (JsonObject r : recipes) {
            for (JsonElement i : r.getAsJsonArray("extendedIngredients")) {
                String name = i.getAsJsonObject().get("name").getAsString();
                if (name.toLowerCase(Locale.ROOT).startsWith(prefix)) images.putIfAbsent(name, i.getAsJsonObject().get("image"));
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : images.entrySet()) {
            if (out.size() >= number) break;
            JsonObject o = new JsonObject();
            o.addProperty("name", e.getKey());
            o.add("image", e.getValue());
            out.add(o);
        }
        return out;
    }

    private JsonObject findRecipe(String id) {
        for (JsonObject r : recipes) {
            if (r.get("id").getAsString().equals(id)) return r;
        }
        return null;
    }

    private String imageUrl(JsonObject r) {
        return baseUrl() + r.get("image").getAsString();
    }

    private static String imageType(JsonObject r) {
        String image = r.get("image").getAsString();
        return image.substring(image.lastIndexOf('.') + 1);
    }

    private static List<String> ingredientNames(JsonObject r) {
        List<String> names = new ArrayList<>();
        for (JsonElement i : r.getAsJsonArray("extendedIngredients")) {
            names.add(i.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT));
        }
        return names;
    }

    /** A string array of the recipe, lowercased. */
    private static List<String> strings(JsonObject r, String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : r.getAsJsonArray(key)) out.add(e.getAsString().toLowerCase(Locale.ROOT));
        return out;
    }

    /** The parameter trimmed and lowercased; "" when absent. */
    private static String param(Map<String, String> q, String key) {
        return q.getOrDefault(key, "").trim().toLowerCase(Locale.ROOT);
    }

    private static int intParam(Map<String, String> q, String key, int defaultValue) {
        String value = param(q, key);
        return value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }

    private static List<String> split(String value, String separator) {
        List<String> parts = new ArrayList<>();
        for (String part : value.split(separator)) {
            if (!part.trim().isEmpty()) parts.add(part.trim());
        }
        return parts;
    }

    private static Map<String, String> queryParams(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", "failure");
        body.addProperty("code", code);
        body.addProperty("message", message);
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
