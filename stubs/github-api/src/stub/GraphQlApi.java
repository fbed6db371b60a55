/*
 * Stand-in for GitHub's GraphQL API (POST /api/graphql) inside the stand-in GitHub API server; not GitHub.
 * graphql-java runs data/schema.graphqls over the JSON data of data/graphql-data.json through generic
 * fetchers: map properties, references by node id, lookups by argument, one Relay connection fetcher
 * (argument filters, orderBy, first/after with offset cursors, totalCount, pageInfo), search with GitHub's
 * qualifiers, a project item's field value by its field's name, and one create/update/delete fetcher for the
 * mutations that echoes clientMutationId.
 * Introspection is graphql-java's own; in Server mode the "#cloud-only" fields of the schema are absent.
 */
package stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.GraphqlErrorBuilder;
import graphql.execution.DataFetcherResult;
import graphql.introspection.GoodFaithIntrospection;
import graphql.language.StringValue;
import graphql.schema.*;
import graphql.schema.idl.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.*;
import java.util.stream.Collectors;

/** Answers POST /api/graphql from its own in-memory data; mutations change that data. */
public class GraphQlApi {
  /** The most nodes one connection page holds, whatever {@code first} asks, so that paging shows with little data. */
  public volatile int pageCap = 2;

  private static final ObjectMapper JSON = new ObjectMapper();
  /** Search qualifiers: type:qualifier=data path; "#" counts a list. */
  private static final Map<String, String> QUALIFIERS = new HashMap<>();
  static {
    for (String q : ("REPOSITORY:stars=stargazerCount REPOSITORY:forks=forkCount REPOSITORY:size=diskUsage REPOSITORY:created=createdAt "
        + "REPOSITORY:pushed=pushedAt REPOSITORY:updated=updatedAt REPOSITORY:language=primaryLanguage.name REPOSITORY:archived=isArchived "
        + "REPOSITORY:topic=repositoryTopics.topic.name REPOSITORY:topics=repositoryTopics# REPOSITORY:followers=watchers# "
        + "REPOSITORY:license=licenseInfo.key REPOSITORY:name=name ISSUE:author=author.login ISSUE:assignee=assignees.login "
        + "ISSUE:label=labels.name ISSUE:milestone=milestone.title ISSUE:created=createdAt ISSUE:updated=updatedAt ISSUE:closed=closedAt "
        + "ISSUE:comments=comments# ISSUE:reactions=reactions ISSUE:language=repository.primaryLanguage.name ISSUE:state=state "
        + "USER:repos=repositories# USER:followers=followers# USER:location=location USER:created=createdAt").split(" ")) {
      QUALIFIERS.put(q.substring(0, q.indexOf('=')), q.substring(q.indexOf('=') + 1));
    }
  }

  private Map<String, Object> root;
  private final Map<String, Map<String, Object>> nodes = new LinkedHashMap<>();
  private final GraphQL cloud;
  private final GraphQL server;
  private int serial;

  public GraphQlApi() throws IOException {
    String sdl = resource("schema.graphqls");
    reset();
    cloud = build(sdl);
    server = build(sdl.replaceAll("(?m)^.*#cloud-only$", ""));
  }

  /** Drops every change: the data is read again. */
  @SuppressWarnings("unchecked")
  public synchronized void reset() throws IOException {
    root = JSON.readValue(resource("graphql-data.json"), Map.class);
    nodes.clear();
    index(root, null);
    for (Map<String, Object> n : nodes.values()) {
      if ("Repository".equals(n.get("__typename"))) {
        n.putIfAbsent("nameWithOwner", value(n, "owner.login") + "/" + n.get("name"));
        List<Object> owned = (List<Object>) nodes.get(n.get("owner")).computeIfAbsent("repositories", k -> new ArrayList<>());
        if (!owned.contains(n.get("id"))) owned.add(n.get("id"));
      }
    }
  }

  private static String resource(String name) throws IOException {
    try (InputStream in = GraphQlApi.class.getResourceAsStream("/github-api/" + name)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** Registers every object with an id as a node; objects inside a repository get a link to it. */
  @SuppressWarnings("unchecked")
  private void index(Object value, Object repository) {
    if (value instanceof Map) {
      Map<String, Object> map = (Map<String, Object>) value;
      if (map.get("id") instanceof String && map.containsKey("__typename")) {
        nodes.put((String) map.get("id"), map);
        if ("Repository".equals(map.get("__typename"))) {
          repository = map.get("id");
        } else if (repository != null) {
          map.putIfAbsent("repository", repository);
        }
      }
      for (Object v : map.values()) {
        index(v, repository);
      }
    } else if (value instanceof List) {
      for (Object v : (List<Object>) value) {
        index(v, repository);
      }
    }
  }

  private GraphQL build(String sdl) {
    TypeDefinitionRegistry types = new SchemaParser().parse(sdl);
    Coercing<Object, Object> same = new Coercing<>() {
      @Override public Object serialize(Object o) { return o; }
      @Override public Object parseValue(Object o) { return o; }
      @Override public Object parseLiteral(Object o) { return o instanceof StringValue ? ((StringValue) o).getValue() : o; }
    };
    TypeResolver byTypename = env -> env.getSchema().getObjectType((String) ((Map<?, ?>) env.getObject()).get("__typename"));
    RuntimeWiring.Builder wiring = RuntimeWiring.newRuntimeWiring().wiringFactory(new WiringFactory() {
      @Override public boolean providesDataFetcher(FieldWiringEnvironment e) { return true; }
      @Override public DataFetcher<?> getDataFetcher(FieldWiringEnvironment e) { return GraphQlApi.this::fetch; }
      @Override public boolean providesTypeResolver(InterfaceWiringEnvironment e) { return true; }
      @Override public TypeResolver getTypeResolver(InterfaceWiringEnvironment e) { return byTypename; }
      @Override public boolean providesTypeResolver(UnionWiringEnvironment e) { return true; }
      @Override public TypeResolver getTypeResolver(UnionWiringEnvironment e) { return byTypename; }
    });
    types.scalars().keySet().stream().filter(n -> !ScalarInfo.isGraphqlSpecifiedScalar(n))
        .forEach(n -> wiring.scalar(GraphQLScalarType.newScalar().name(n).coercing(same).build()));
    return GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(types, wiring.build())).build();
  }

  /** Runs one request body {query, variables, operationName} and answers {data, errors}. */
  @SuppressWarnings("unchecked")
  public synchronized void handle(HttpExchange ex, boolean serverMode) throws IOException {
    Map<String, Object> body = JSON.readValue(ex.getRequestBody(), Map.class);
    Map<String, Object> variables = (Map<String, Object>) body.get("variables");
    ExecutionInput input = ExecutionInput.newExecutionInput().query((String) body.get("query"))
        .operationName((String) body.get("operationName")).variables(variables == null ? Map.of() : variables)
        .graphQLContext(Map.of(GoodFaithIntrospection.GOOD_FAITH_INTROSPECTION_DISABLED, true)).build();
    Map<String, Object> result = (serverMode ? server : cloud).execute(input).toSpecification();
    for (Map<String, Object> error : (List<Map<String, Object>>) result.getOrDefault("errors", List.of())) {
      // GitHub names the kind of error in "type"
      Map<String, Object> ext = (Map<String, Object>) error.get("extensions");
      error.put("type", ext != null && ext.get("type") != null ? ext.get("type") : "INVALID");
    }
    GitHubApiStub.send(ex, 200, JSON.writeValueAsString(result));
  }

  @SuppressWarnings("unchecked")
  private Object fetch(DataFetchingEnvironment env) {
    String name = env.getField().getName();
    Map<String, Object> args = env.getArguments();
    GraphQLType type = GraphQLTypeUtil.unwrapNonNull(env.getFieldType());
    GraphQLNamedType named = (GraphQLNamedType) GraphQLTypeUtil.unwrapAll(type);
    String parent = ((GraphQLNamedType) env.getParentType()).getName();
    if (parent.equals("Mutation")) {
      return mutate(name, (Map<String, Object>) args.get("input"), (GraphQLObjectType) named);
    }
    Map<String, Object> source = parent.equals("Query") ? root : (Map<String, Object>) env.getSource();
    Object raw = source.get(name);
    if (parent.equals("Query") && name.equals("search")) {
      return search(args);
    } else if (parent.equals("Query") && name.matches("node|nodes")) {
      raw = args.containsKey("id") ? args.get("id") : args.get("ids");
    } else if (name.equals("fieldValueByName")) {
      return fieldValue(source, (String) args.get("name"));
    } else if (named.getName().endsWith("Connection")) {
      return connection(items(raw), args);
    } else if (!args.isEmpty() && !(type instanceof GraphQLList) && !(named instanceof GraphQLScalarType)) {
      Object found = find(source, name, named, args, env.getGraphQLSchema());
      // Only a lookup on Query gives the NOT_FOUND error here; a nested lookup that finds nothing,
      // such as an issue by number inside a repository, gives null with no error, where GitHub
      // reports NOT_FOUND for it too.
      if (found == null && parent.equals("Query")) {
        return DataFetcherResult.newResult().error(GraphqlErrorBuilder.newError(env).message("Could not resolve to a " + named.getName()
            + " with the name '" + args.values().stream().map(String::valueOf).collect(Collectors.joining("/")) + "'.").extensions(Map.of("type", "NOT_FOUND")).build()).build();
      }
      return found;
    }
    return resolve(raw == null && GraphQLTypeUtil.isNonNull(env.getFieldType()) ? blank(type) : raw, type);
  }

  /** The value of an absent non-null field: empty, zero or false. */
  private static Object blank(GraphQLType type) {
    if (type instanceof GraphQLList) return List.of();
    String n = ((GraphQLNamedType) type).getName();
    return n.equals("Int") ? 0 : n.equals("Float") ? 0.0 : n.equals("Boolean") ? false : type instanceof GraphQLScalarType ? "" : null;
  }

  /** Node ids become the nodes they name wherever an object is expected. */
  private Object resolve(Object raw, GraphQLType type) {
    type = GraphQLTypeUtil.unwrapNonNull(type);
    if (raw instanceof List && type instanceof GraphQLList) {
      GraphQLType inner = ((GraphQLList) type).getWrappedType();
      return ((List<?>) raw).stream().map(v -> resolve(v, inner)).collect(Collectors.toList());
    }
    return raw instanceof String && !(type instanceof GraphQLScalarType || type instanceof GraphQLEnumType) ? nodes.get(raw) : raw;
  }

  @SuppressWarnings("unchecked")
  private List<Map<String, Object>> items(Object raw) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Object v : raw instanceof List ? (List<Object>) raw : List.of()) {
      Object n = v instanceof String ? nodes.get(v) : v;
      if (n != null) out.add((Map<String, Object>) n);
    }
    return out;
  }

  /** fieldValueByName(name): the project item's value (one of its fieldValues) of the field with that name. */
  private Object fieldValue(Map<String, Object> item, String field) {
    return items(item.get("fieldValues")).stream().filter(v -> field.equalsIgnoreCase(String.valueOf(value(v, "field.name")))).findFirst().orElse(null);
  }

  /** x(arg: v): the element of the parent's list "xs" (or of all nodes of x's type) whose properties match. */
  private Object find(Map<String, Object> source, String name, GraphQLNamedType type, Map<String, Object> args, GraphQLSchema schema) {
    Object list = source.get(name.replace("V2", "sV2") + (name.endsWith("V2") ? "" : "s"));
    Object one = source.get(name);
    Collection<Map<String, Object>> candidates = one != null ? items(List.of(one)) : list != null ? items(list) : nodes.values();
    Set<String> typeNames = new HashSet<>(Set.of(type.getName()));
    if (type instanceof GraphQLInterfaceType) {
      schema.getImplementations((GraphQLInterfaceType) type).forEach(t -> typeNames.add(t.getName()));
    }
    for (Map<String, Object> c : candidates) {
      if (typeNames.contains(c.get("__typename")) && args.entrySet().stream().allMatch(a -> a.getValue() == null
          || a.getKey().equals("qualifiedName") && (a.getValue().equals(c.get("name")) || a.getValue().equals("" + c.get("prefix") + c.get("name")))
          || String.valueOf(a.getValue()).equalsIgnoreCase(String.valueOf(value(c, a.getKey().equals("owner") ? "owner.login" : a.getKey()))))) {
        return c;
      }
    }
    return null;
  }

  /** The value at a dotted path; node ids along the way are followed, lists give lists, "#" counts. */
  @SuppressWarnings("unchecked")
  private Object value(Object o, String path) {
    if (path.endsWith("#")) {
      Object v = value(o, path.substring(0, path.length() - 1));
      return v instanceof List ? ((List<?>) v).size() : 0;
    }
    String[] parts = path.split("\\.");
    for (int i = 0; i < parts.length && o != null; i++) {
      if (o instanceof List) {
        String rest = String.join(".", Arrays.copyOfRange(parts, i, parts.length));
        List<Object> all = new ArrayList<>();
        for (Object e : (List<Object>) o) {
          Object v = value(e instanceof String ? nodes.get(e) : e, rest);
          if (v instanceof List) all.addAll((List<Object>) v); else if (v != null) all.add(v);
        }
        return all;
      }
      o = o instanceof Map ? ((Map<String, Object>) o).get(parts[i]) : null;
      if (i < parts.length - 1 && o instanceof String) o = nodes.get(o);
    }
    return o;
  }

  /** One page of a Relay connection over the elements that the arguments keep, in orderBy's order. */
  @SuppressWarnings("unchecked")
  private Map<String, Object> connection(List<Map<String, Object>> all, Map<String, Object> args) {
    List<Map<String, Object>> list = new ArrayList<>();
    for (Map<String, Object> e : all) {
      if (args.entrySet().stream().allMatch(a -> keeps(e, a.getKey(), a.getValue()))) list.add(e);
    }
    Map<String, Object> order = (Map<String, Object>) args.get("orderBy");
    if (order != null) {
      String field = String.valueOf(order.get("field"));
      String path = Map.of("STARGAZERS", "stargazerCount", "ALPHABETICAL", "name", "TAG_COMMIT_DATE", "target.committedDate",
          "COMMENTS", "comments#", "DUE_DATE", "dueOn").getOrDefault(field, camel(field));
      list.sort((a, b) -> compare(value(a, path), value(b, path)));
      if ("DESC".equals(order.get("direction"))) Collections.reverse(list);
    }
    return page(list, args, new LinkedHashMap<>());
  }

  private Map<String, Object> page(List<Map<String, Object>> list, Map<String, Object> args, Map<String, Object> out) {
    Object after = args.get("after");
    int from = after == null ? 0 : Integer.parseInt(new String(Base64.getDecoder().decode((String) after)).substring(7)) + 1;
    // GitHub takes first from 1 to 100 and refuses a connection given neither first nor last; here
    // a missing first means pageCap, and each page holds at most pageCap nodes (2 unless changed),
    // so first: 100 over five nodes still gives two, with hasNextPage true.
    int to = Math.min(list.size(), from + Math.min(pageCap, args.get("first") == null ? pageCap : (Integer) args.get("first")));
    List<Map<String, Object>> edges = new ArrayList<>();
    for (int i = from; i < to; i++) {
      edges.add(Map.of("cursor", Base64.getEncoder().encodeToString(("cursor:" + i).getBytes()), "node", list.get(i)));
    }
    Map<String, Object> info = new HashMap<>();
    info.put("startCursor", edges.isEmpty() ? null : edges.get(0).get("cursor"));
    info.put("endCursor", edges.isEmpty() ? null : edges.get(edges.size() - 1).get("cursor"));
    info.put("hasNextPage", to < list.size());
    info.put("hasPreviousPage", from > 0);
    out.put("edges", edges);
    out.put("nodes", edges.stream().map(e -> e.get("node")).collect(Collectors.toList()));
    out.put("pageInfo", info);
    out.put("totalCount", list.size());
    return out;
  }

  /** Whether a connection argument keeps an element; an argument naming no property of it keeps all. */
  private boolean keeps(Map<String, Object> e, String arg, Object v) {
    if (v == null || arg.matches("first|after|orderBy|affiliation|role")) return true;
    switch (arg) {
      case "query": return String.valueOf(e.getOrDefault("name", e.getOrDefault("title", e.get("login")))).toLowerCase().contains(((String) v).toLowerCase());
      case "refPrefix": return v.equals(e.get("prefix"));
      case "since": return compare(e.get("committedDate"), v) >= 0;
      case "until": return compare(e.get("committedDate"), v) <= 0;
      case "publishedSince": return compare(e.get("publishedAt"), v) >= 0;
      case "updatedSince": return compare(e.get("updatedAt"), v) >= 0;
      case "privacy": return Boolean.TRUE.equals(e.get("isPrivate")) == v.equals("PRIVATE");
      case "pinnedEnvironmentFilter": return v.equals("ALL") || Boolean.TRUE.equals(e.get("isPinned")) == v.equals("ONLY");
      case "includeClosedPrs": return (Boolean) v || "OPEN".equals(e.get("state"));
      default:
    }
    String path = Map.of("package", "package.name", "ecosystem", "package.ecosystem", "labels", "labels.name").getOrDefault(arg, arg);
    Object actual = value(e, path);
    if (actual == null && arg.endsWith("s")) actual = value(e, arg.replaceAll("(ie)?s$", "$1").replaceAll("ie$", "y"));
    if (actual == null) return !e.containsKey(arg);
    List<?> wanted = v instanceof List ? (List<?>) v : List.of(v);
    List<?> have = actual instanceof List ? (List<?>) actual : List.of(actual);
    return have.stream().anyMatch(h -> wanted.stream().anyMatch(w -> String.valueOf(w).equalsIgnoreCase(String.valueOf(h))));
  }

  private static String camel(String field) {
    StringBuilder b = new StringBuilder();
    for (String p : field.toLowerCase().split("_")) b.append(b.length() == 0 ? p : Character.toUpperCase(p.charAt(0)) + p.substring(1));
    return b.toString();
  }

  /** Numbers by value, dates by their first 19 characters, other text case-insensitively; null last. */
  private static int compare(Object a, Object b) {
    if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
    if (a instanceof List) a = ((List<?>) a).size();
    String x = String.valueOf(a).replace("\"", ""), y = String.valueOf(b).replace("\"", "");
    if (x.matches("-?[\\d.]+") && y.matches("-?[\\d.]+")) return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
    if (x.matches("\\d{4}-\\d\\d-\\d\\d.*") && y.matches("\\d{4}-\\d\\d-\\d\\d.*")) {
      int n = Math.min(19, Math.min(x.length(), y.length()));
      return x.substring(0, n).compareTo(y.substring(0, n));
    }
    return x.compareToIgnoreCase(y);
  }

  /** Whether a value meets a search term's value: a..b, >=a, <=a, >a, <a, or equal. */
  private static boolean meets(Object actual, String spec) {
    if (actual instanceof List) return ((List<?>) actual).stream().anyMatch(a -> meets(a, spec));
    if (spec.contains("..")) {
      String lo = spec.substring(0, spec.indexOf("..")), hi = spec.substring(spec.indexOf("..") + 2);
      return (lo.equals("*") || compare(actual, lo) >= 0) && (hi.equals("*") || compare(actual, hi) <= 0);
    }
    for (String op : new String[] {">=", "<=", ">", "<"}) {
      if (spec.startsWith(op)) {
        int c = compare(actual, spec.substring(op.length()));
        return actual != null && (op.equals(">=") ? c >= 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c < 0);
      }
    }
    return actual != null && compare(actual, spec) == 0;
  }

  /** search(type, query): GitHub's qualifiers, -negation, quotes, ranges and sort:field-asc|desc. */
  private Map<String, Object> search(Map<String, Object> args) {
    String type = String.valueOf(args.get("type"));
    Set<String> kinds = type.equals("REPOSITORY") ? Set.of("Repository") : type.equals("USER") ? Set.of("User") : Set.of("Issue", "PullRequest");
    List<Map<String, Object>> list = nodes.values().stream().filter(n -> kinds.contains(n.get("__typename"))).collect(Collectors.toList());
    String owner = type.equals("REPOSITORY") ? "owner.login" : type.equals("USER") ? "login" : "repository.owner.login";
    String sort = null;
    boolean forks = false;
    for (String term : ((String) args.get("query")).trim().split("\\s+(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
      boolean not = term.startsWith("-");
      String t = not ? term.substring(1) : term;
      if (t.isEmpty()) continue;
      int colon = t.indexOf(':');
      String q = colon < 0 ? "" : t.substring(0, colon).toLowerCase(), v = t.substring(colon + 1).replace("\"", "");
      if (q.equals("sort")) { sort = v; continue; }
      if (q.equals("fork")) forks = true;
      if (q.equals("fork") && v.equals("true") || q.equals("in")) continue;
      java.util.function.Predicate<Map<String, Object>> p;
      switch (q) {
        case "fork": p = n -> Boolean.TRUE.equals(n.get("isFork")) == v.equals("only"); break;
        case "repo": p = n -> v.equalsIgnoreCase(String.valueOf(value(n, type.equals("ISSUE") ? "repository.nameWithOwner" : "nameWithOwner"))); break;
        case "owner": case "user": case "org": p = n -> v.equalsIgnoreCase(String.valueOf(value(n, owner))); break;
        case "is": p = n -> v.equals("issue") ? "Issue".equals(n.get("__typename")) : v.equals("pr") ? "PullRequest".equals(n.get("__typename"))
            : v.matches("open|closed") ? v.equalsIgnoreCase(String.valueOf(n.get("state"))) : v.matches("public|private")
            ? Boolean.TRUE.equals(n.get("isPrivate")) == v.equals("private") : v.equals(String.valueOf(n.get("locked")).replace("true", "locked")); break;
        case "mentions": p = n -> String.valueOf(n.get("body")).contains("@" + v); break;
        case "interactions": p = n -> meets(((Number) value(n, "comments#")).intValue() + ((Number) n.getOrDefault("reactions", 0)).intValue(), v); break;
        // A bare word keeps only nodes whose name, title or login contains it, and in: terms are
        // skipped above; GitHub by default also searches a repository's description and topics and
        // an issue's body, and in: chooses among these fields.
        case "": p = n -> String.valueOf(n.getOrDefault("name", n.getOrDefault("title", n.get("login")))).toLowerCase().contains(v.toLowerCase()); break;
        default:
          String path = QUALIFIERS.get(type + ":" + q);
          p = n -> path != null && meets(value(n, path), v);
      }
      list.removeIf(not ? p : p.negate());
    }
    if (type.equals("REPOSITORY") && !forks) list.removeIf(n -> Boolean.TRUE.equals(n.get("isFork")));
    // Without sort: the data's order is kept, where GitHub orders results by best match.
    if (sort != null) {
      String field = sort.replaceAll("-(asc|desc)$", "");
      String path = QUALIFIERS.getOrDefault(type + ":" + field, field);
      list.sort((a, b) -> compare(value(a, path), value(b, path)));
      if (!sort.endsWith("-asc")) Collections.reverse(list);
    }
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("repositoryCount", type.equals("REPOSITORY") ? list.size() : 0);
    out.put("issueCount", type.equals("ISSUE") ? list.size() : 0);
    out.put("userCount", type.equals("USER") ? list.size() : 0);
    return page(list, args, out);
  }

  /** Generic mutation: create/add/invite make an object, delete/remove/cancel drop one, the rest change one. */
  @SuppressWarnings("unchecked")
  private Map<String, Object> mutate(String name, Map<String, Object> in, GraphQLObjectType payload) {
    String verb = name.replaceAll("[A-Z].*", "");
    GraphQLFieldDefinition field = payload.getFieldDefinitions().stream()
        .filter(f -> !(GraphQLTypeUtil.unwrapAll(f.getType()) instanceof GraphQLScalarType)).findFirst().orElse(null);
    String fieldName = field == null ? "" : field.getName();
    Map<String, Object> target = null;
    Map<String, Object> container = null;
    for (Map.Entry<String, Object> e : in.entrySet()) {
      if (!(e.getValue() instanceof String) || !e.getKey().matches("id|.*Id") || e.getKey().equals("clientMutationId")) continue;
      // An id that names no node gives null here and the mutation goes on without an error, where
      // GitHub answers NOT_FOUND for a global id it cannot resolve.
      Map<String, Object> n = nodes.get(e.getValue());
      if (e.getKey().matches("repositoryId|subjectId|projectId|enterpriseId|ownerId")) container = n;
      else if (e.getKey().matches("id|lockableId|" + fieldName + "Id") || verb.matches("delete|cancel|remove")) target = n;
    }
    if (target == null && !verb.matches("create|add|invite|delete|remove|cancel")) target = container; // archiveRepository(repositoryId)
    if (in.get("login") != null) {
      target = nodes.values().stream().filter(n -> in.get("login").equals(n.get("login"))).findFirst().orElse(null);
    }
    if (verb.matches("create|add|invite")) {
      GraphQLObjectType type = (GraphQLObjectType) GraphQLTypeUtil.unwrapAll(field.getType());
      if (type.getName().endsWith("Edge")) type = (GraphQLObjectType) GraphQLTypeUtil.unwrapAll(type.getFieldDefinition("node").getType());
      target = new LinkedHashMap<>(Map.of("__typename", type.getName(), "id", type.getName() + "_" + (++serial)));
      String now = Instant.now().toString().substring(0, 19) + "Z";
      for (String f : List.of("createdAt", "updatedAt", "publishedAt")) if (type.getFieldDefinition(f) != null) target.put(f, now);
      if (type.getFieldDefinition("state") != null) target.put("state", "OPEN");
      if (container == null && type.getName().equals("Repository")) container = nodes.get(value(root, "viewer"));
      if (container != null) {
        List<Object> list = siblings(container, type.getName(), fieldName.replace("commentEdge", "comment") + "s");
        Object home = container.get("id");
        if (type.getFieldDefinition("number") != null) target.put("number", 1 + nodes.values().stream().filter(n -> list.contains(n)
            || list.contains(n.get("id")) || home.equals(n.get("repository"))).mapToInt(n -> n.get("number") instanceof Integer ? (Integer) n.get("number") : 0).max().orElse(0));
        if (type.getName().equals("Repository")) target.put("owner", container.get("id"));
        list.add(target);
        index(target, "Repository".equals(container.get("__typename")) ? container.get("id") : value(container, "repository.id"));
      }
      nodes.put((String) target.get("id"), target);
    } else if (verb.matches("delete|remove|cancel") && target != null) {
      String id = (String) target.get("id");
      if (container == null && !verb.equals("remove")) nodes.remove(id);
      for (Object scope : container == null ? nodes.values() : List.of(container)) drop(scope, id);
    }
    if (target != null && !verb.matches("delete|remove|cancel")) {
      change(verb, target, in, container);
    }
    Map<String, Object> out = new HashMap<>();
    out.put("clientMutationId", in.get("clientMutationId"));
    if (fieldName.endsWith("Edge")) {
      out.put(fieldName, Map.of("cursor", "", "node", target));
      out.put("subject", container);
    } else if (field != null && target != null) {
      GraphQLNamedType t = (GraphQLNamedType) GraphQLTypeUtil.unwrapAll(field.getType());
      out.put(fieldName, !(t instanceof GraphQLObjectType) || t.getName().equals(target.get("__typename")) ? target
          : target.containsKey(fieldName) ? resolve(target.get(fieldName), t) : container);
    }
    return out;
  }

  /** The list of the container that holds objects of the type: by name, or the first holding that type. */
  @SuppressWarnings("unchecked")
  private List<Object> siblings(Map<String, Object> container, String type, String name) {
    for (Object v : container.values()) {
      Object inner = v instanceof Map && !((Map<?, ?>) v).containsKey("id") ? ((Map<String, Object>) v).values() : List.of(v);
      for (Object l : (Collection<Object>) inner) {
        if (l instanceof List && items(l).stream().anyMatch(n -> type.equals(n.get("__typename")))) return (List<Object>) l;
      }
    }
    return (List<Object>) container.computeIfAbsent(name, k -> new ArrayList<>());
  }

  /** Removes every reference to the id from the lists inside the object (not through other nodes). */
  @SuppressWarnings("unchecked")
  private void drop(Object o, String id) {
    if (o instanceof List) {
      ((List<Object>) o).removeIf(e -> id.equals(e) || e instanceof Map && id.equals(((Map<?, ?>) e).get("id")));
      ((List<Object>) o).forEach(e -> { if (e instanceof Map && !((Map<?, ?>) e).containsKey("id")) drop(e, id); });
    } else if (o instanceof Map) {
      ((Map<String, Object>) o).values().forEach(v -> { if (v instanceof List || v instanceof Map && !((Map<?, ?>) v).containsKey("id")) drop(v, id); });
    }
  }

  /** Writes an input onto the object: GitHub's input names to field names, ids to references, and the verb's state. */
  @SuppressWarnings("unchecked")
  private void change(String verb, Map<String, Object> t, Map<String, Object> in, Map<String, Object> container) {
    Map<String, String> names = Map.of("draft", "isDraft", "template", "isTemplate", "lockReason", "activeLockReason", "pinned", "isPinned",
        "assigneeIds", "assignees", "labelIds", "labels", "milestoneId", "milestone", "ownerId", "owner");
    for (Map.Entry<String, Object> e : in.entrySet()) {
      String k = e.getKey();
      if (k.matches("id|clientMutationId|login|invitee|userIds|teamIds|union|branch|message|fileChanges|expectedHeadOid")
          || k.endsWith("Id") && !names.containsKey(k)) continue;
      t.put(names.getOrDefault(k, k), e.getValue());
    }
    if (in.get("invitee") != null) {
      t.put("invitee", nodes.values().stream().filter(n -> in.get("invitee").equals(n.get("login"))).map(n -> n.get("id")).findFirst().orElse(null));
    }
    if ("Ref".equals(t.get("__typename")) && String.valueOf(t.get("name")).startsWith("refs/")) {
      String n = (String) t.get("name");
      t.put("prefix", n.substring(0, n.indexOf('/', 5) + 1));
      t.put("name", n.substring(n.indexOf('/', 5) + 1));
    }
    if (in.get("oid") != null) {
      t.put("target", nodes.values().stream().filter(n -> in.get("oid").equals(n.get("oid"))).map(n -> n.get("id")).findFirst()
          .orElse(null));
    }
    if (in.get("visibility") != null) t.put("isPrivate", !"PUBLIC".equals(in.get("visibility")));
    if (in.get("state") != null) t.put("closed", !"OPEN".equals(in.get("state")));
    String now = Instant.now().toString().substring(0, 19) + "Z";
    switch (verb) {
      case "close": t.put("state", "CLOSED"); t.put("closed", true); t.put("closedAt", now); break;
      case "lock": t.put("locked", true); break;
      case "unlock": t.put("locked", false); t.put("activeLockReason", null); break;
      case "archive": t.put("isArchived", true); break;
      case "unarchive": t.put("isArchived", false); break;
      case "dismiss": t.put("state", "DISMISSED"); t.put("dismissedAt", now); break;
      case "request":
        List<Object> requests = (List<Object>) t.computeIfAbsent("reviewRequests", k -> new ArrayList<>());
        if (Boolean.FALSE.equals(in.get("union"))) requests.clear();
        for (String k : List.of("userIds", "teamIds")) {
          for (Object id : (List<Object>) in.getOrDefault(k, List.of())) {
            requests.add(Map.of("__typename", "ReviewRequest", "id", "ReviewRequest_" + (++serial), "asCodeOwner", false, "requestedReviewer", id));
          }
        }
        break;
      default:
    }
    if (t.containsKey("updatedAt")) t.put("updatedAt", now);
  }

  /**
   * GitHub's REST writes on lists that the GraphQL data holds: {@code list} is repos/{o}/{r}/releases,
   * gists/{name}/comments, orgs/{login}/teams or orgs, {@code id} the databaseId (a team's slug, an
   * organization's login) of the object or null. The answer has GitHub's REST names.
   */
  public synchronized void write(HttpExchange ex, String list, String id) throws IOException {
    String[] p = list.split("/");
    String now = Instant.now().toString().substring(0, 19) + "Z";
    Map<String, Object> r;
    Map<String, String> names;
    if (p[0].equals("repos")) {
      names = Map.of("tag_name", "tagName", "name", "name", "body", "description", "draft", "isDraft", "prerelease", "isPrerelease");
      r = write(ex, owner("nameWithOwner", p[1] + "/" + p[2]), "releases", "Release", "databaseId", id, names, "tag_name");
      if (r != null) r.putIfAbsent("publishedAt", now);
      // Both html_url and url in the answer take this fixed example host's page address; on
      // GitHub, html_url is the release page on GitHub's own host and url is the release's API
      // address.
      if (r != null) r.put("url", "https://github.example.com/" + p[1] + "/" + p[2] + "/releases/tag/" + r.get("tagName"));
    } else if (p[0].equals("gists")) {
      Map<String, Object> gist = owner("name", p[1]);
      names = Map.of("body", "body");
      r = write(ex, gist, "comments", "GistComment", "databaseId", id, names, null);
      if (r != null) r.put("bodyText", r.get("body"));
      if (r != null) r.put("gist", gist.get("id"));
    } else if (p.length == 1) {
      names = Map.of("name", "name", "description", "description", "email", "email", "location", "location", "blog", "websiteUrl");
      r = write(ex, root, "organizations", "Organization", "login", id, names, null);
    } else {
      Map<String, Object> org = owner("login", p[1]);
      names = Map.of("name", "name", "description", "description", "privacy", "privacy", "notification_setting", "notificationSetting");
      r = write(ex, org, "teams", "Team", "slug", id, names, "name");
      if (r != null) {
        r.putIfAbsent("slug", String.valueOf(r.get("name")).toLowerCase().replaceAll("[^a-z0-9]+", "-"));
        r.put("combinedSlug", p[1] + "/" + r.get("slug"));
        r.put("organization", org.get("id"));
        r.putIfAbsent("privacy", "secret");
        r.putIfAbsent("notificationSetting", "notifications_enabled");
        r.computeIfPresent("privacy", (k, v) -> "closed".equals(v) ? "VISIBLE" : v.toString().toUpperCase());
        r.computeIfPresent("notificationSetting", (k, v) -> v.toString().toUpperCase());
      }
    }
    if (r == null) return;
    r.put("updatedAt", now);
    Map<String, Object> out = new LinkedHashMap<>(Map.of("id", r.get("databaseId"), "node_id", r.get("id")));
    for (String k : List.of("slug", "url", "createdAt", "publishedAt", "updatedAt")) out.put(k.replaceAll("([A-Z])", "_$1").toLowerCase(), r.get(k));
    out.put("html_url", r.get("url"));
    for (Map.Entry<String, String> n : names.entrySet()) out.put(n.getKey(), r.get(n.getValue()));
    GitHubApiStub.send(ex, id == null ? 201 : 200, JSON.writeValueAsString(out));
  }

  private Map<String, Object> owner(String field, String value) {
    return nodes.values().stream().filter(n -> value.equals(n.get(field))).findFirst().orElse(null);
  }

  /**
   * POST adds an object to the owner's list, PATCH changes the one whose key field is the id, DELETE drops
   * it (answered here, as are 404 and 422: null is returned); the body's fields are stored under the names
   * given; a value of the unique field that another object has is refused with 422.
   */
  @SuppressWarnings("unchecked")
  private Map<String, Object> write(HttpExchange ex, Map<String, Object> owner, String list, String type, String key, String id,
      Map<String, String> names, String unique) throws IOException {
    List<Object> all = owner == null ? null : (List<Object>) owner.computeIfAbsent(list, k -> new ArrayList<>());
    Map<String, Object> found = all == null || id == null ? null
        : items(all).stream().filter(e -> id.equals(String.valueOf(e.get(key)))).findFirst().orElse(null);
    String method = ex.getRequestMethod();
    if (all == null || id != null && found == null || id == null && !method.equals("POST")) {
      RestApi.error(ex, 404, "Not Found");
      return null;
    }
    if (method.equals("DELETE")) {
      drop(owner, (String) found.get("id"));
      nodes.remove(found.get("id"));
      GitHubApiStub.send(ex, 204, "");
      return null;
    }
    Map<String, Object> in = JSON.readValue(ex.getRequestBody(), Map.class);
    Object value = unique == null ? null : in.get(unique);
    if (value != null && items(all).stream().anyMatch(e -> e != found && value.equals(e.get(names.get(unique))))) {
      RestApi.error(ex, 422, "Validation Failed", type, unique, "already_exists");
      return null;
    }
    Map<String, Object> r = found;
    if (r == null) {
      r = new LinkedHashMap<>(Map.of("__typename", type, "id", type + "_" + (++serial), "createdAt", Instant.now().toString().substring(0, 19) + "Z",
          "author", value(root, "viewer"), "databaseId", 1 + nodes.values().stream().mapToInt(n -> n.get("databaseId") instanceof Number
          ? ((Number) n.get("databaseId")).intValue() : 0).max().orElse(0)));
      all.add(r);
      index(r, "Repository".equals(owner.get("__typename")) ? owner.get("id") : null);
    }
    for (Map.Entry<String, String> n : names.entrySet()) if (in.containsKey(n.getKey())) r.put(n.getValue(), in.get(n.getKey()));
    return r;
  }

  /** The node of the repository "owner/name", or null; the REST side's repository changes edit it. */
  public synchronized Map<String, Object> repository(String nameWithOwner) {
    return nodes.values().stream().filter(n -> "Repository".equals(n.get("__typename"))
        && nameWithOwner.equalsIgnoreCase(String.valueOf(n.get("nameWithOwner")))).findFirst().orElse(null);
  }

  /** The id of the user with the login, or null. */
  public synchronized String userId(String login) {
    return nodes.values().stream().filter(n -> "User".equals(n.get("__typename")) && login.equalsIgnoreCase(String.valueOf(n.get("login"))))
        .map(n -> (String) n.get("id")).findFirst().orElse(null);
  }

  /** Drops the node and every reference to it in the data's lists. */
  public synchronized void remove(String id) {
    nodes.remove(id);
    drop(root, id);
    nodes.values().forEach(n -> drop(n, id));
  }
}
