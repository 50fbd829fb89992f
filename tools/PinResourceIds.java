import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step: copies the resource folder and adds values/public.xml, so that aapt gives every
 * resource the folder defines the id that the committed R.java files give it.
 * Arguments: source root, resource folder, output folder.
 */
public class PinResourceIds {

    private static final Pattern CLASS = Pattern.compile("static\\s+final\\s+class\\s+(\\w+)");
    private static final Pattern FIELD = Pattern.compile("(?:static\\s+final|final\\s+static)\\s+int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)");
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

    public static void main(String[] args) throws Exception {
        Path sources = Paths.get(args[0]);
        Path res = Paths.get(args[1]);
        Path out = Paths.get(args[2]);

        Map<String, String> pinned = readCommittedIds(sources);
        Map<String, String> defined = new TreeMap<>();
        Set<String> layoutIds = new TreeSet<>();

        deleteTree(out);
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = out.resolve(res.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                    continue;
                }
                Files.copy(file, target);
                String folder = file.getParent().getFileName().toString();
                String type = folder.split("-")[0];
                if (type.equals("values")) {
                    readValues(file, defined);
                } else {
                    String name = file.getFileName().toString();
                    int dot = name.indexOf('.');
                    define(defined, type, dot < 0 ? name : name.substring(0, dot));
                }
                if (file.toString().endsWith(".xml")) {
                    Matcher m = NEW_ID.matcher(Files.readString(file, StandardCharsets.UTF_8));
                    while (m.find()) {
                        layoutIds.add(m.group(1));
                    }
                }
            }
        }

        Path values = out.resolve("values");
        Files.createDirectories(values);
        int count = 0;
        try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(values.resolve("public.xml"), StandardCharsets.UTF_8))) {
            w.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            w.println("<resources>");
            for (String id : layoutIds) {
                if (pinned.containsKey("id/" + id) && define(defined, "id", id)) {
                    w.println("    <item type=\"id\" name=\"" + id + "\"/>");
                }
            }
            for (Map.Entry<String, String> entry : defined.entrySet()) {
                String value = pinned.get(entry.getKey());
                if (value != null) {
                    String[] parts = entry.getValue().split("/");
                    w.println("    <public type=\"" + parts[0] + "\" name=\"" + parts[1] + "\" id=\"" + value + "\"/>");
                    count++;
                }
            }
            w.println("</resources>");
        }
        System.out.println("Pinned " + count + " of " + defined.size() + " resources to the committed R ids");
    }

    private static Map<String, String> readCommittedIds(Path sources) throws IOException {
        Map<String, String> pinned = new TreeMap<>();
        try (Stream<Path> files = Files.walk(sources)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.getFileName().toString().equals("R.java"))::iterator) {
                String type = null;
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    Matcher c = CLASS.matcher(line);
                    if (c.find()) {
                        type = c.group(1);
                    }
                    Matcher f = FIELD.matcher(line);
                    if (f.find() && !"styleable".equals(type)) {
                        String key = type + "/" + f.group(1);
                        String value = f.group(2).startsWith("0x") ? f.group(2).toLowerCase()
                                : "0x" + Integer.toHexString(Integer.parseInt(f.group(2)));
                        String old = pinned.put(key, value);
                        if (old != null && !old.equals(value)) {
                            throw new IllegalStateException(key + " has ids " + old + " and " + value + " (" + file + ")");
                        }
                    }
                }
            }
        }
        return pinned;
    }

    /**
     * Records a resource under its R field name (a style "A.B" is the field A_B); false when it
     * was already there.
     */
    private static boolean define(Map<String, String> defined, String type, String name) {
        return defined.putIfAbsent(type + "/" + name.replace('.', '_'), type + "/" + name) == null;
    }

    private static void readValues(Path file, Map<String, String> defined) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element e = (Element) node;
            String tag = e.getTagName();
            String name = e.getAttribute("name");
            switch (tag) {
            case "item":
                define(defined, e.getAttribute("type"), name);
                break;
            case "string-array":
            case "integer-array":
                define(defined, "array", name);
                break;
            case "declare-styleable":
                NodeList attrs = e.getElementsByTagName("attr");
                for (int j = 0; j < attrs.getLength(); j++) {
                    String attr = ((Element) attrs.item(j)).getAttribute("name");
                    if (!attr.startsWith("android:")) {
                        define(defined, "attr", attr);
                    }
                }
                break;
            default:
                define(defined, tag, name);
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
