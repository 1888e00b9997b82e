// Stands in for the quiz REST backend behind extras/UrlEndpoints, a server that can't be had: in memory, acting as the JVM's HTTP(S) proxy; also answers Google's userinfo read for the sign-in stand-in.
package quizbackend;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Small HTTP/1.1 server on 127.0.0.1 (thread per connection, keep-alive). Absolute-URI requests
 * are answered directly; CONNECT opens a TLS tunnel (keys from javax.net.ssl.trustStore).
 */
public class QuizBackend {

    private static final String[] PROPIEDADES = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    private static final String GOOGLE_HOST = "www.googleapis.com";
    private static final Charset ISO = StandardCharsets.ISO_8859_1;
    private static final Charset UTF8 = StandardCharsets.UTF_8;

    private final ServerSocket serverSocket;
    private final Set<Socket> conexiones = ConcurrentHashMap.newKeySet();
    private final Almacen almacen = new Almacen();
    private SSLContext sslContext;

    private QuizBackend() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static QuizBackend start() {
        try {
            QuizBackend backend = new QuizBackend();
            Thread hilo = new Thread(backend::aceptar, "quizbackend");
            hilo.setDaemon(true);
            hilo.start();
            for (int i = 0; i < PROPIEDADES.length; i++)
                System.setProperty(PROPIEDADES[i], i % 2 == 0 ? "127.0.0.1" : String.valueOf(backend.getPort()));
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        for (String propiedad : PROPIEDADES) System.clearProperty(propiedad);
        cerrar(serverSocket);
        for (Socket socket : conexiones) cerrar(socket);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void aceptar() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread hilo = new Thread(() -> atender(socket), "quizbackend-conexion");
                hilo.setDaemon(true);
                hilo.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(Socket socket) {
        conexiones.add(socket);
        Socket actual = socket;
        try {
            String hostTunel = null;
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String linea;
            while ((linea = leerLinea(in)) != null) {
                if (linea.isEmpty()) continue;
                String[] partes = linea.split(" ");
                if (partes.length != 3) break;
                Map<String, String> cabeceras = new HashMap<>();
                String cabecera;
                while ((cabecera = leerLinea(in)) != null && !cabecera.isEmpty()) {
                    int i = cabecera.indexOf(':');
                    if (i > 0)
                        cabeceras.put(cabecera.substring(0, i).trim().toLowerCase(Locale.ROOT), cabecera.substring(i + 1).trim());
                }
                String metodo = partes[0], destino = partes[1];
                if (metodo.equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO));
                    out.flush();
                    hostTunel = destino.split(":")[0];
                    SSLSocket ssl = (SSLSocket) contextoSsl().getSocketFactory()
                            .createSocket(socket, hostTunel, socket.getPort(), true);
                    ssl.setUseClientMode(false);
                    conexiones.add(actual = ssl);
                    in = new BufferedInputStream(ssl.getInputStream());
                    out = ssl.getOutputStream();
                    continue;
                }
                if ("100-continue".equalsIgnoreCase(cabeceras.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO));
                    out.flush();
                }
                byte[] cuerpo = in.readNBytes(Integer.parseInt(cabeceras.getOrDefault("content-length", "0")));

                // absolute URI (proxy request) or origin-form (inside the tunnel or direct)
                String host = hostTunel, ruta = destino;
                int esquema = destino.indexOf("://");
                if (esquema > 0) {
                    int barra = destino.indexOf('/', esquema + 3);
                    host = destino.substring(esquema + 3, barra < 0 ? destino.length() : barra);
                    ruta = barra < 0 ? "/" : destino.substring(barra);
                } else if (host == null) {
                    host = cabeceras.getOrDefault("host", "");
                }
                host = host.split(":")[0];

                Salida salida;
                try {
                    salida = responder(metodo, host, ruta, cabeceras, cuerpo);
                } catch (RuntimeException e) {
                    salida = Salida.error(500, String.valueOf(e));
                }
                boolean seCierra = partes[2].equals("HTTP/1.0")
                        || "close".equalsIgnoreCase(cabeceras.get("connection"))
                        || "close".equalsIgnoreCase(cabeceras.get("proxy-connection"));
                out.write(String.format("HTTP/1.1 %d %s\r\nContent-Type: %s\r\nContent-Length: %d\r\nConnection: %s\r\n\r\n",
                        salida.estado, Salida.TEXTOS.get(salida.estado), salida.tipo, salida.cuerpo.length,
                        seCierra ? "close" : "keep-alive").getBytes(ISO));
                out.write(salida.cuerpo);
                out.flush();
                if (seCierra) break;
            }
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            // the peer went away or the handshake failed: drop the connection
        } finally {
            cerrar(actual);
            conexiones.remove(actual);
            conexiones.remove(socket);
        }
    }

    private Salida responder(String metodo, String host, String ruta, Map<String, String> cabeceras, byte[] cuerpo) {
        int q = ruta.indexOf('?');
        Map<String, String> params = new HashMap<>();
        if (q >= 0) leerFormulario(ruta.substring(q + 1), UTF8, params);
        String tipo = cabeceras.getOrDefault("content-type", "");
        int cs = tipo.toLowerCase(Locale.ROOT).indexOf("charset=");
        Charset charset = cs < 0 ? UTF8 : Charset.forName(tipo.substring(cs + 8).split(";")[0].trim());
        leerFormulario(new String(cuerpo, charset), charset, params);

        List<String> segmentos = new ArrayList<>();
        for (String s : (q >= 0 ? ruta.substring(0, q) : ruta).split("/"))
            if (!s.isEmpty()) segmentos.add(URLDecoder.decode(s.replace("+", "%2B"), UTF8));

        if (host.equalsIgnoreCase(GOOGLE_HOST)) return google(segmentos, cabeceras, params);
        if (segmentos.isEmpty() || !segmentos.get(0).equals("api")) return Salida.error(404, "Ruta desconocida: " + ruta);
        return almacen.api(metodo, segmentos.subList(1, segmentos.size()), params);
    }

    private synchronized SSLContext contextoSsl() throws IOException, GeneralSecurityException {
        if (sslContext == null) {
            char[] clave = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, clave);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, clave);
            SSLContext contexto = SSLContext.getInstance("TLS");
            contexto.init(kmf.getKeyManagers(), null, null);
            sslContext = contexto;
        }
        return sslContext;
    }

    private static String leerLinea(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r') sb.append((char) c);
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private static void leerFormulario(String texto, Charset charset, Map<String, String> params) {
        for (String par : texto.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            params.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), charset),
                    i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), charset));
        }
    }

    private static void cerrar(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // nothing left to do
        }
    }

    /** One HTTP reply. */
    static class Salida {
        private static final Map<Integer, String> TEXTOS = Map.of(200, "OK", 400, "Bad Request", 401, "Unauthorized",
                403, "Forbidden", 404, "Not Found", 409, "Conflict", 500, "Internal Server Error");
        final int estado;
        final String tipo;
        final byte[] cuerpo;

        Salida(int estado, String tipo, byte[] cuerpo) {
            this.estado = estado;
            this.tipo = tipo;
            this.cuerpo = cuerpo;
        }

        static Salida json(int estado, Object valor) {
            return new Salida(estado, "application/json; charset=utf-8", Json.escribir(valor).getBytes(UTF8));
        }

        static Salida ok(Object valor) {
            return json(200, valor);
        }

        static Salida error(int estado, String mensaje) {
            return json(estado, Json.obj("message", mensaje));
        }
    }

    // ---------------------------------------------------------------- Google (through the tunnel)

    /**
     * userinfo read with access_token (query) or a Bearer header; the token comes from the
     * GoogleAuthUtil stand-in: "standin." + base64url(email, no padding) + "." + anything.
     */
    private Salida google(List<String> segmentos, Map<String, String> cabeceras, Map<String, String> params) {
        if (!segmentos.contains("userinfo")) return Salida.error(404, "Not Found");
        String token = params.get("access_token");
        String autorizacion = cabeceras.getOrDefault("authorization", "");
        if (token == null && autorizacion.startsWith("Bearer ")) token = autorizacion.substring(7);
        String[] partes = token == null ? new String[0] : token.split("\\.", 3);
        String email = null;
        // The token is never checked with any issuer: any three-part token that starts with
        // "standin" and whose middle part base64url-decodes to text with an '@' after its first
        // character is accepted. Google's userinfo endpoint, unlike this stub, rejects access
        // tokens it did not issue.
        if (partes.length == 3 && partes[0].equals("standin")) {
            try {
                email = new String(Base64.getUrlDecoder().decode(partes[1]), UTF8);
            } catch (IllegalArgumentException e) {
                email = null;
            }
        }
        if (email == null || email.indexOf('@') < 1)
            return Salida.json(401, Json.obj("error", Json.obj("code", 401, "message", "Invalid Credentials")));
        // The account id is derived from the address itself (SHA-256 of the lowercased email,
        // reduced modulo 10^20, zero-padded to 20 digits behind a leading 1), so each email always
        // gets the same 21-digit id. Google assigns account ids itself rather than computing them
        // from the email.
        BigInteger hash = new BigInteger(1, sha256(email.toLowerCase(Locale.ROOT)));
        String id = String.format("1%020d", hash.mod(BigInteger.TEN.pow(20)));
        // "name" is the part of the email before '@', where Google returns the profile's display
        // name. The "picture" URL has no "userinfo" segment, so a request for it through this stub
        // gets the 404 above rather than an image.
        return Salida.ok(Json.obj("id", id, "email", email, "verified_email", true,
                "name", email.substring(0, email.indexOf('@')),
                "picture", "https://" + GOOGLE_HOST + "/standin/avatar/" + id + ".png"));
    }

    static byte[] sha256(String texto) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(texto.getBytes(UTF8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- the store and the API

    /** Dates are yyyyMMdd, hours seconds since midnight. */
    static class Doc { final String id = nuevoId(); }
    static class Grupo extends Doc { String nombre; }
    static class Participante extends Doc { String grupoId, usuarioId, perfil; }
    static class Tematica extends Doc { String nombre, grupoId; }
    static class Respuesta extends Doc { String preguntaId, texto; }

    static class Usuario extends Doc {
        String localEmail, localPassword, localNombre, googleId, googleEmail, googleName, googleToken, googleAvatar, tokenGcm;
    }

    static class Pregunta extends Doc {
        String usuarioId, grupoId, tematicaId, enunciado, tipo, fechaAlta, fechaPublicacion, fechaLimite;
        int horaAlta, horaPublicacion, horaLimite;
        List<Respuesta> respuestas = new ArrayList<>();
    }

    /** A user's tick on an answer; confirmada once validated. */
    static class Marca extends Doc {
        String usuarioId, preguntaId, respuestaId;
        boolean confirmada;
    }

    private static final AtomicLong CONTADOR = new AtomicLong(new SecureRandom().nextInt(1 << 24));
    private static final int MAQUINA = new SecureRandom().nextInt(1 << 24);

    /** 24 hex characters, like a Mongo ObjectId: seconds, machine, counter. */
    static String nuevoId() {
        return String.format("%08x%06x%010x", System.currentTimeMillis() / 1000, MAQUINA, CONTADOR.incrementAndGet());
    }

    /** The in-memory store; api() answers /api/... under its lock. */
    static class Almacen {
        final List<Usuario> usuarios = new ArrayList<>();
        final List<Grupo> grupos = new ArrayList<>();
        final List<Participante> participantes = new ArrayList<>();
        final List<Tematica> tematicas = new ArrayList<>();
        final List<Pregunta> preguntas = new ArrayList<>();
        final List<Marca> marcas = new ArrayList<>();

        private String metodo;
        private List<String> segmentos;
        private final List<String> args = new ArrayList<>();

        /** True when the request matches e.g. "PUT|POST pregunta/publicar/*"; the * parts go to args. */
        private boolean ruta(String patron) {
            String[] mp = patron.split(" ");
            String[] partes = mp[1].split("/");
            args.clear();
            if (!List.of(mp[0].split("\\|")).contains(metodo) || partes.length != segmentos.size()) return false;
            for (int i = 0; i < partes.length; i++) {
                if (partes[i].equals("*")) args.add(segmentos.get(i));
                else if (!partes[i].equals(segmentos.get(i))) return false;
            }
            return true;
        }

        private String a(int i) {
            return args.get(i);
        }

        synchronized Salida api(String metodo, List<String> segmentos, Map<String, String> p) {
            this.metodo = metodo;
            this.segmentos = segmentos;

            // users
            if (ruta("GET usuarios")) return Salida.ok(lista(usuarios, this::usuarioJson));
            if (ruta("GET usuario/email/*")) {
                String email = a(0);
                return Salida.ok(usuarioJson(buscar(usuarios, u -> email.equalsIgnoreCase(u.localEmail) || email.equalsIgnoreCase(u.googleEmail))));
            }
            if (ruta("GET usuario/google/*")) {
                String email = a(0);
                return Salida.ok(usuarioJson(buscar(usuarios, u -> email.equalsIgnoreCase(u.googleEmail))));
            }
            if (ruta("GET usuario/*")) return Salida.ok(usuarioJson(porId(usuarios, a(0))));
            if (ruta("POST usuario/google/signup") || ruta("POST usuario/google")) {
                String email = p.get("email");
                if (vacio(email)) return Salida.error(400, "Falta el email");
                Usuario u = buscar(usuarios, x -> email.equalsIgnoreCase(x.googleEmail) || email.equalsIgnoreCase(x.localEmail));
                if (u == null) usuarios.add(u = new Usuario());
                u.googleEmail = email;
                u.googleId = p.getOrDefault("id", u.googleId);
                u.googleName = p.getOrDefault("name", u.googleName);
                u.googleToken = p.getOrDefault("token", u.googleToken);
                u.googleAvatar = p.getOrDefault("avatar", u.googleAvatar);
                return Salida.ok(usuarioJson(u));
            }
            if (ruta("POST usuario/local")) {
                // an email already used by a local account, or a missing field: {} (no user)
                String email = p.get("email");
                if (vacio(email) || vacio(p.get("password")) || buscar(usuarios, x -> email.equalsIgnoreCase(x.localEmail)) != null)
                    return Salida.ok(Json.obj());
                Usuario u = buscar(usuarios, x -> email.equalsIgnoreCase(x.googleEmail));
                if (u == null) usuarios.add(u = new Usuario());
                u.localEmail = email;
                u.localPassword = hashPassword(p.get("password"));
                u.localNombre = p.getOrDefault("nombre", "");
                return Salida.ok(usuarioJson(u));
            }
            if (ruta("POST login")) {
                // wrong email or password: {} so that Parser.parseUsuarioJSON gives null
                String email = p.getOrDefault("email", "");
                Usuario u = buscar(usuarios, x -> email.equalsIgnoreCase(x.localEmail));
                boolean valido = u != null && u.localPassword.equals(hashPassword(p.getOrDefault("password", "")));
                return Salida.ok(usuarioJson(valido ? u : null));
            }
            if (ruta("PUT|POST usuario/gcm/registrar/*") || ruta("PUT|POST usuario/gcm/desregistrar/*")) {
                Usuario u = porId(usuarios, a(0));
                if (u == null) return noEncontrado("usuario");
                u.tokenGcm = segmentos.get(2).equals("registrar") ? p.get("tokenGCM") : null;
                return Salida.ok(usuarioJson(u));
            }

            // ticks and confirms; the reply is the question as that user now sees it
            if (ruta("POST respuesta_participante/checkbox/check") || ruta("POST respuesta_participante/checkbox/uncheck")
                    || ruta("POST respuesta_participante/radio/check") || ruta("PUT|POST respuesta_participante/confirm")) {
                Usuario u = porId(usuarios, p.getOrDefault("usuario", p.get("usuario_id")));
                Respuesta r = respuestaPorId(p.getOrDefault("respuesta", p.get("respuesta_id")));
                if (u == null || r == null) return noEncontrado("usuario o respuesta");
                String accion = String.join("/", segmentos.subList(1, segmentos.size()));
                Marca m = buscar(marcas, x -> x.usuarioId.equals(u.id) && x.respuestaId.equals(r.id));
                if (accion.equals("radio/check"))
                    marcas.removeIf(x -> x.usuarioId.equals(u.id) && x.preguntaId.equals(r.preguntaId) && !x.confirmada && !x.respuestaId.equals(r.id));
                if (accion.equals("checkbox/uncheck")) {
                    if (m != null && !m.confirmada) marcas.remove(m);
                } else if (m == null && !accion.equals("confirm")) {
                    marcas.add(m = new Marca());
                    m.usuarioId = u.id;
                    m.respuestaId = r.id;
                    m.preguntaId = r.preguntaId;
                }
                // a confirm only confirms a tick (the phone also sends answers a later pick replaced)
                if (accion.equals("confirm") && m != null) m.confirmada = true;
                return Salida.ok(preguntaJson(porId(preguntas, r.preguntaId), u.id));
            }
            if (ruta("GET respuesta_participante/resultados/*") || ruta("GET respuesta_participante/resultados/*/*")) {
                Pregunta q = porId(preguntas, a(0));
                return Salida.ok(q == null ? Json.obj() : preguntaJson(q, args.size() > 1 ? a(1) : null));
            }

            // groups and participants
            if (ruta("GET grupos/usuario/*")) {
                String usuarioId = a(0);
                return Salida.ok(lista(filtrar(grupos, g -> "QZ".equals(perfil(usuarioId, g.id))), this::grupoJson));
            }
            if (ruta("POST grupo")) {
                Usuario u = porId(usuarios, p.get("usuario_id"));
                if (u == null) return noEncontrado("usuario");
                Grupo g = new Grupo();
                g.nombre = p.getOrDefault("nombre", "");
                grupos.add(g);
                nuevoParticipante(g.id, u.id, "QZ");
                return Salida.ok(grupoJson(g));
            }
            if (ruta("PUT grupo/*")) {
                Grupo g = porId(grupos, a(0));
                if (g == null) return noEncontrado("grupo");
                g.nombre = p.getOrDefault("nombre", g.nombre);
                return Salida.ok(grupoJson(g));
            }
            if (ruta("GET participantes/grupo/*")) {
                String grupoId = a(0);
                return Salida.ok(lista(filtrar(participantes, x -> x.grupoId.equals(grupoId)), this::participanteJson));
            }
            if (ruta("POST participante")) {
                Usuario u = porId(usuarios, p.get("usuario_id"));
                Grupo g = porId(grupos, p.get("grupo_id"));
                if (u == null || g == null) return noEncontrado("usuario o grupo");
                Participante pa = buscar(participantes, x -> x.grupoId.equals(g.id) && x.usuarioId.equals(u.id));
                if (pa == null) pa = nuevoParticipante(g.id, u.id, p.getOrDefault("perfil_clave", "ZP"));
                return Salida.ok(participanteJson(pa));
            }
            if (ruta("DELETE participante/grupo/*/*")) {
                String grupoId = a(0), usuarioId = a(1);
                Participante pa = buscar(participantes, x -> x.grupoId.equals(grupoId) && x.usuarioId.equals(usuarioId));
                if (pa == null) return noEncontrado("participante");
                if ("QZ".equals(pa.perfil)) return Salida.error(403, "El quizzer no puede dejar su grupo");
                participantes.remove(pa);
                return Salida.ok(participanteJson(pa));
            }

            // topics
            if (ruta("GET tematicas/quizzer/*")) {
                String usuarioId = a(0);
                return Salida.ok(lista(filtrar(tematicas, t -> "QZ".equals(perfil(usuarioId, t.grupoId))), this::tematicaJson));
            }
            if (ruta("GET tematicas/grupo/*")) {
                String grupoId = a(0);
                return Salida.ok(lista(filtrar(tematicas, t -> t.grupoId.equals(grupoId)), this::tematicaJson));
            }
            if (ruta("POST tematica") || ruta("PUT tematica/*")) {
                Tematica t = args.isEmpty() ? new Tematica() : porId(tematicas, a(0));
                if (t == null || porId(grupos, p.get("grupo_id")) == null) return noEncontrado("temática o grupo");
                t.nombre = p.getOrDefault("nombre", "");
                t.grupoId = p.get("grupo_id");
                if (args.isEmpty()) tematicas.add(t);
                return Salida.ok(tematicaJson(t));
            }

            // questions
            if (ruta("GET preguntas/tematicas/*")) {
                // published questions of the groups where the user is a participant (ZP), newest first
                String usuarioId = a(0);
                List<Pregunta> lista = filtrar(preguntas, q -> publicada(q) && "ZP".equals(perfil(usuarioId, q.grupoId)));
                lista.sort(Comparator.comparingLong((Pregunta q) -> instante(q.fechaPublicacion, q.horaPublicacion)).reversed());
                return Salida.ok(lista(lista, q -> preguntaJson(q, usuarioId)));
            }
            if (ruta("GET preguntas/usuario/*")) {
                String usuarioId = a(0);
                List<Pregunta> lista = filtrar(preguntas, q -> q.usuarioId.equals(usuarioId));
                Collections.reverse(lista);
                return Salida.ok(lista(lista, q -> preguntaJson(q, usuarioId)));
            }
            if (ruta("GET pregunta/*") || ruta("GET pregunta/*/*") || ruta("GET pregunta/*/usuario/*")) {
                Pregunta q = porId(preguntas, a(0));
                return Salida.ok(q == null ? Json.obj() : preguntaJson(q, args.size() > 1 ? a(1) : null));
            }
            if (ruta("POST pregunta_w_respuestas") || ruta("PUT pregunta/*")) {
                Pregunta q = args.isEmpty() ? new Pregunta() : porId(preguntas, a(0));
                if (q == null) return noEncontrado("pregunta");
                if (q.fechaPublicacion != null) return Salida.error(409, "No se puede modificar una pregunta publicada");
                Usuario u = porId(usuarios, p.get("usuario_id"));
                if (u == null || porId(grupos, p.get("grupo_id")) == null || porId(tematicas, p.get("tematica_id")) == null)
                    return noEncontrado("usuario, grupo o temática");
                for (String campo : List.of("fecha_publicacion", "fecha_limite"))
                    if (!vacio(p.get(campo)) && aFecha(p.get(campo), null) == null) return Salida.error(400, "Fecha no válida: " + campo);
                q.usuarioId = u.id;
                q.grupoId = p.get("grupo_id");
                q.tematicaId = p.get("tematica_id");
                q.enunciado = p.getOrDefault("enunciado", "");
                q.tipo = p.getOrDefault("tipo_pregunta", "MONORESPUESTA");
                q.fechaAlta = aFecha(p.get("fecha_alta"), hoy());
                q.horaAlta = entero(p.get("hora_alta"), ahora());
                q.fechaPublicacion = aFecha(p.get("fecha_publicacion"), null);
                q.horaPublicacion = entero(p.get("hora_publicacion"), 0);
                q.fechaLimite = aFecha(p.get("fecha_limite"), null);
                q.horaLimite = entero(p.get("hora_limite"), 0);
                q.respuestas.clear();
                marcas.removeIf(m -> m.preguntaId.equals(q.id));
                for (String texto : Json.leerTextos(p.get("respuestas"))) {
                    if (texto.trim().isEmpty()) continue;
                    Respuesta r = new Respuesta();
                    r.preguntaId = q.id;
                    r.texto = texto;
                    q.respuestas.add(r);
                }
                if (args.isEmpty()) preguntas.add(q);
                return Salida.ok(preguntaJson(q, null));
            }
            if (ruta("PUT|POST pregunta/publicar/*") || ruta("PUT|POST pregunta/cerrar/*")) {
                Pregunta q = porId(preguntas, a(0));
                if (q == null) return noEncontrado("pregunta");
                if (segmentos.get(1).equals("publicar")) {
                    q.fechaPublicacion = hoy();
                    q.horaPublicacion = ahora();
                } else {
                    q.fechaLimite = hoy();
                    q.horaLimite = ahora();
                }
                return Salida.ok(preguntaJson(q, null));
            }
            if (ruta("DELETE pregunta/*")) {
                Pregunta q = porId(preguntas, a(0));
                if (q == null) return noEncontrado("pregunta");
                if (q.fechaPublicacion != null) return Salida.error(409, "Solo se puede eliminar una pregunta sin publicar");
                preguntas.remove(q);
                marcas.removeIf(m -> m.preguntaId.equals(q.id));
                return Salida.ok(preguntaJson(q, null));
            }
            return Salida.error(404, "Ruta desconocida: " + metodo + " /api/" + String.join("/", segmentos));
        }

        // ---- JSON shapes, as json/Parser reads them

        /** A missing user gives {}, which Parser.parseUsuarioJSON turns into null. */
        private Map<String, Object> usuarioJson(Usuario u) {
            if (u == null) return Json.obj();
            return Json.obj("_id", u.id,
                    "local", u.localEmail == null ? null
                            : Json.obj("email", u.localEmail, "password", u.localPassword, "nombre", u.localNombre),
                    "google", u.googleEmail == null ? null
                            : Json.obj("id", u.googleId, "email", u.googleEmail, "name", u.googleName,
                            "token", u.googleToken, "avatar", u.googleAvatar),
                    "token", u.tokenGcm);
        }

        private Map<String, Object> grupoJson(Grupo g) {
            return Json.obj("_id", g.id, "nombre", g.nombre,
                    "numero_tematicas", contar(tematicas, t -> t.grupoId.equals(g.id)),
                    "numero_participantes", contar(participantes, x -> x.grupoId.equals(g.id)));
        }

        private Map<String, Object> participanteJson(Participante pa) {
            return Json.obj("_id", pa.id, "grupo_id", pa.grupoId, "md_perfil_clave", pa.perfil,
                    "usuario_id", usuarioJson(porId(usuarios, pa.usuarioId)));
        }

        private Map<String, Object> tematicaJson(Tematica t) {
            return Json.obj("_id", t.id, "nombre", t.nombre, "grupo_id", t.grupoId,
                    "numero_preguntas", contar(preguntas, q -> t.id.equals(q.tematicaId)));
        }

        /** seleccionada/confirmada are those of usuarioId (none when null); totals count confirms. */
        private Map<String, Object> preguntaJson(Pregunta q, String usuarioId) {
            Usuario quizzer = porId(usuarios, q.usuarioId);
            Grupo g = porId(grupos, q.grupoId);
            Tematica t = porId(tematicas, q.tematicaId);
            List<Object> respuestas = new ArrayList<>();
            int totales = 0;
            for (Respuesta r : q.respuestas) {
                Marca m = buscar(marcas, x -> x.respuestaId.equals(r.id) && x.usuarioId.equals(usuarioId));
                int total = contar(marcas, x -> x.respuestaId.equals(r.id) && x.confirmada);
                totales += total;
                respuestas.add(Json.obj("_id", r.id, "texto_respuesta", r.texto, "pregunta_id", q.id,
                        "seleccionada", m == null ? 0 : 1, "confirmada", m != null && m.confirmada ? 1 : 0,
                        "total_respuesta", total));
            }
            return Json.obj("_id", q.id, "usuario_id", q.usuarioId,
                    "nombre_quizzer", quizzer == null ? null : nombre(quizzer),
                    "avatar_quizzer", quizzer == null ? null : quizzer.googleAvatar,
                    "grupo_id", q.grupoId, "nombre_grupo", g == null ? null : g.nombre,
                    "tematica_id", t == null ? null : Json.obj("_id", t.id, "nombre", t.nombre, "grupo_id", t.grupoId),
                    "enunciado", q.enunciado, "tipo", q.tipo,
                    "numero_participantes", contar(participantes, x -> x.grupoId.equals(q.grupoId) && "ZP".equals(x.perfil)),
                    "fecha_alta", q.fechaAlta, "hora_alta", q.horaAlta,
                    "fecha_publicacion", q.fechaPublicacion, "hora_publicacion", q.fechaPublicacion == null ? null : q.horaPublicacion,
                    "fecha_limite", q.fechaLimite, "hora_limite", q.fechaLimite == null ? null : q.horaLimite,
                    "totales_respuestas", totales, "respuesta_id", respuestas);
        }

        // ---- helpers over the store

        private String perfil(String usuarioId, String grupoId) {
            Participante pa = buscar(participantes, x -> x.grupoId.equals(grupoId) && x.usuarioId.equals(usuarioId));
            return pa == null ? null : pa.perfil;
        }

        private Participante nuevoParticipante(String grupoId, String usuarioId, String perfil) {
            Participante pa = new Participante();
            pa.grupoId = grupoId;
            pa.usuarioId = usuarioId;
            pa.perfil = perfil;
            participantes.add(pa);
            return pa;
        }

        private Respuesta respuestaPorId(String id) {
            return buscar(preguntas.stream().flatMap(q -> q.respuestas.stream()).collect(Collectors.toList()), r -> r.id.equals(id));
        }

        private static String nombre(Usuario u) {
            if (!vacio(u.googleName)) return u.googleName;
            return !vacio(u.localNombre) ? u.localNombre : u.localEmail != null ? u.localEmail : u.googleEmail;
        }

        private static boolean publicada(Pregunta q) {
            return q.fechaPublicacion != null && instante(q.fechaPublicacion, q.horaPublicacion) <= instante(hoy(), ahora());
        }

        private static Salida noEncontrado(String que) {
            return Salida.error(404, "No encontrado: " + que);
        }

        private static String hashPassword(String password) {
            return String.format("%064x", new BigInteger(1, sha256(password)));
        }
    }

    // ---- generic helpers

    static <T extends Doc> T porId(List<T> lista, String id) {
        return id == null ? null : buscar(lista, x -> x.id.equals(id));
    }

    static <T> T buscar(List<T> lista, Predicate<T> condicion) {
        return lista.stream().filter(condicion).findFirst().orElse(null);
    }

    static <T> List<T> filtrar(List<T> lista, Predicate<T> condicion) {
        return lista.stream().filter(condicion).collect(Collectors.toCollection(ArrayList::new));
    }

    static <T> int contar(List<T> lista, Predicate<T> condicion) {
        return (int) lista.stream().filter(condicion).count();
    }

    static <T> List<Object> lista(List<T> lista, Function<T, Object> aJson) {
        return lista.stream().map(aJson).collect(Collectors.toList());
    }

    static boolean vacio(String s) {
        return s == null || s.isEmpty();
    }

    static int entero(String s, int porDefecto) {
        try {
            return vacio(s) ? porDefecto : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return porDefecto;
        }
    }

    /** dd/MM/yyyy (as the forms send it) or yyyyMMdd to yyyyMMdd. */
    static String aFecha(String s, String porDefecto) {
        if (vacio(s)) return porDefecto;
        String[] p = s.trim().split("/");
        if (p.length == 3) return String.format("%04d%02d%02d", entero(p[2], 0), entero(p[1], 0), entero(p[0], 0));
        return s.trim().matches("\\d{8}") ? s.trim() : porDefecto;
    }

    static String hoy() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** Seconds since midnight. */
    static int ahora() {
        return LocalTime.now().toSecondOfDay();
    }

    static long instante(String fecha, int hora) {
        return Long.parseLong(fecha) * 100000L + hora;
    }

    /** Tiny JSON writer, and a reader for the one array of strings the question form sends. */
    static class Json {

        /** An ordered object; null values are left out. */
        static Map<String, Object> obj(Object... claveValor) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < claveValor.length; i += 2)
                if (claveValor[i + 1] != null) m.put((String) claveValor[i], claveValor[i + 1]);
            return m;
        }

        static String escribir(Object valor) {
            StringBuilder sb = new StringBuilder();
            escribir(sb, valor);
            return sb.toString();
        }

        private static void escribir(StringBuilder sb, Object valor) {
            if (valor instanceof Map) {
                sb.append('{');
                String coma = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet()) {
                    sb.append(coma);
                    escribir(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    escribir(sb, e.getValue());
                    coma = ",";
                }
                sb.append('}');
            } else if (valor instanceof List) {
                sb.append('[');
                String coma = "";
                for (Object o : (List<?>) valor) {
                    sb.append(coma);
                    escribir(sb, o);
                    coma = ",";
                }
                sb.append(']');
            } else if (valor instanceof Number || valor instanceof Boolean) {
                sb.append(valor);
            } else if (valor == null) {
                sb.append("null");
            } else {
                sb.append('"');
                for (char c : valor.toString().toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
        }

        /** ["a","b"] to its strings; anything else gives none. */
        static List<String> leerTextos(String json) {
            List<String> textos = new ArrayList<>();
            if (json == null || json.indexOf('[') < 0) return textos;
            for (int i = json.indexOf('[') + 1; i < json.length() && json.charAt(i) != ']'; i++) {
                if (json.charAt(i) != '"') continue;
                StringBuilder sb = new StringBuilder();
                for (i++; i < json.length() && json.charAt(i) != '"'; i++) {
                    char c = json.charAt(i);
                    if (c == '\\' && i + 1 < json.length()) {
                        c = json.charAt(++i);
                        switch (c) {
                            case 'n': sb.append('\n'); break;
                            case 't': sb.append('\t'); break;
                            case 'r': sb.append('\r'); break;
                            case 'b': sb.append('\b'); break;
                            case 'f': sb.append('\f'); break;
                            case 'u': sb.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; break;
                            default: sb.append(c);
                        }
                    } else {
                        sb.append(c);
                    }
                }
                textos.add(sb.toString());
            }
            return textos;
        }
    }
}
