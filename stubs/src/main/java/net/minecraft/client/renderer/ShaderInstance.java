// Stand-in for the host's core shader program (host stand-in, not the real code).
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

import standin.Gpu;

/**
 * A core shader read from the classpath (assets/NS/shaders/core/NAME.json and the .vsh/.fsh it names), compiled
 * and linked through GL. Without a GL context it fails like a shader that does not compile.
 */
public class ShaderInstance {

    public final Uniform f_173308_; // ModelViewMat
    public final Uniform f_173309_; // ProjMat
    public final Uniform f_173312_; // ColorModulator
    public final Uniform f_173315_; // FogStart
    public final Uniform f_173316_; // FogEnd
    public final Uniform f_173317_; // FogColor
    public final Uniform f_202432_; // FogShape

    private final String name;
    private final int program;
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private final List<String> samplerNames = new ArrayList<>();
    private final List<Integer> samplerLocations = new ArrayList<>();
    private final Map<String, Object> samplers = new HashMap<>();
    private final int[] blend; // equation, src rgb, dst rgb, src alpha, dst alpha; null: the JSON sets none

    /**
     * The provider and the format are ignored, and the JSON and sources come from the classpath,
     * whereas Minecraft opens them through the given resource provider.
     */
    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        name = id.toString();
        if (!Gpu.isOpen()) throw new IOException("Cannot compile shader " + name + ": no GL context");
        JsonObject json = JsonParser.parseString(read(id.m_135827_(), id.m_135815_() + ".json")).getAsJsonObject();
        int vsh = compile(GL20.GL_VERTEX_SHADER, json.get("vertex").getAsString(), ".vsh");
        int fsh;
        try {
            fsh = compile(GL20.GL_FRAGMENT_SHADER, json.get("fragment").getAsString(), ".fsh");
        } catch (IOException e) {
            GL20.glDeleteShader(vsh);
            throw e;
        }
        program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vsh);
        GL20.glAttachShader(program, fsh);
        JsonArray attributes = json.has("attributes") ? json.getAsJsonArray("attributes") : new JsonArray();
        for (int i = 0; i < attributes.size(); i++) GL20.glBindAttribLocation(program, i, attributes.get(i).getAsString());
        GL20.glLinkProgram(program);
        GL20.glDeleteShader(vsh);
        GL20.glDeleteShader(fsh);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(program);
            GL20.glDeleteProgram(program);
            throw new IOException("Shader " + name + " does not link: " + log.trim());
        }
        // Uniforms and samplers the linked program does not use are dropped, as their location is -1.
        if (json.has("uniforms")) {
            for (JsonElement e : json.getAsJsonArray("uniforms")) {
                JsonObject u = e.getAsJsonObject();
                String uname = u.get("name").getAsString();
                int loc = GL20.glGetUniformLocation(program, uname);
                if (loc < 0) continue;
                JsonArray values = u.getAsJsonArray("values");
                int count = u.get("count").getAsInt();
                float[] v = new float[count];
                // Values beyond count are ignored and missing ones stay 0; Minecraft instead
                // rejects a values array whose length is neither 1 nor count, and it repeats a
                // single value across all count slots.
                for (int i = 0; i < Math.min(count, values.size()); i++) v[i] = values.get(i).getAsFloat();
                Uniform uniform = new Uniform(u.get("type").getAsString(), count, loc);
                uniform.m_5941_(v);
                uniforms.put(uname, uniform);
            }
        }
        if (json.has("samplers")) {
            for (JsonElement e : json.getAsJsonArray("samplers")) {
                String sname = e.getAsJsonObject().get("name").getAsString();
                int loc = GL20.glGetUniformLocation(program, sname);
                if (loc < 0) continue;
                samplerNames.add(sname);
                samplerLocations.add(loc);
            }
        }
        blend = json.has("blend") ? blend(json.getAsJsonObject("blend")) : null;
        f_173308_ = m_173348_("ModelViewMat");
        f_173309_ = m_173348_("ProjMat");
        f_173312_ = m_173348_("ColorModulator");
        f_173315_ = m_173348_("FogStart");
        f_173316_ = m_173348_("FogEnd");
        f_173317_ = m_173348_("FogColor");
        f_202432_ = m_173348_("FogShape");
    }

    private static String read(String namespace, String file) throws IOException {
        String path = "assets/" + namespace + "/shaders/core/" + file;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (cl != null ? cl : ShaderInstance.class.getClassLoader()).getResourceAsStream(path)) {
            if (in == null) throw new FileNotFoundException(path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private int compile(int type, String id, String ext) throws IOException {
        ResourceLocation loc = new ResourceLocation(id);
        String source = read(loc.m_135827_(), loc.m_135815_() + ext);
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IOException("Shader " + name + ": " + id + ext + " does not compile: " + log.trim());
        }
        return shader;
    }

    private static int[] blend(JsonObject b) {
        String func = b.has("func") ? b.get("func").getAsString() : "add";
        int eq = switch (func) {
            case "subtract" -> GL14.GL_FUNC_SUBTRACT;
            case "reversesubtract", "reverse_subtract" -> GL14.GL_FUNC_REVERSE_SUBTRACT;
            case "min" -> GL14.GL_MIN;
            case "max" -> GL14.GL_MAX;
            default -> GL14.GL_FUNC_ADD;
        };
        int srcRgb = factor(b, "srcrgb", GL11.GL_ONE);
        int dstRgb = factor(b, "dstrgb", GL11.GL_ZERO);
        return new int[] {eq, srcRgb, dstRgb, factor(b, "srcalpha", srcRgb), factor(b, "dstalpha", dstRgb)};
    }

    private static int factor(JsonObject b, String key, int fallback) {
        if (!b.has(key)) return fallback;
        return switch (b.get(key).getAsString().toLowerCase().replace("_", "")) {
            case "0", "zero" -> GL11.GL_ZERO;
            case "1", "one" -> GL11.GL_ONE;
            case "srccolor" -> GL11.GL_SRC_COLOR;
            case "1-srccolor" -> GL11.GL_ONE_MINUS_SRC_COLOR;
            case "dstcolor" -> GL11.GL_DST_COLOR;
            case "1-dstcolor" -> GL11.GL_ONE_MINUS_DST_COLOR;
            case "srcalpha" -> GL11.GL_SRC_ALPHA;
            case "1-srcalpha" -> GL11.GL_ONE_MINUS_SRC_ALPHA;
            case "dstalpha" -> GL11.GL_DST_ALPHA;
            case "1-dstalpha" -> GL11.GL_ONE_MINUS_DST_ALPHA;
            default -> throw new IllegalArgumentException("Unknown blend factor " + b.get(key));
        };
    }

    /** The uniform of that name, or null when the program does not use it. */
    public Uniform m_173348_(String uniform) {
        return uniforms.get(uniform);
    }

    /** Binds a texture (an Integer GL id) to a sampler on the next apply. */
    public void m_173350_(String sampler, Object texture) {
        samplers.put(sampler, texture);
    }

    public int m_108943_() {
        return program;
    }

    /** Uses the program: binds each sampler's texture to its unit, uploads changed uniforms, sets the JSON blend. */
    public void m_173363_() {
        GL20.glUseProgram(program);
        for (int unit = 0; unit < samplerNames.size(); unit++) {
            Object tex = samplers.get(samplerNames.get(unit));
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            // Only an Integer id is bound; any other object, or no entry at all, binds texture 0,
            // while Minecraft also accepts a render target (its colour texture) or a texture
            // object (its id).
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex instanceof Integer id ? id : 0);
            GL20.glUniform1i(samplerLocations.get(unit), unit);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        for (Uniform u : uniforms.values()) u.upload();
        // With no blend in the JSON, the current blend state is left as it is; Minecraft treats
        // such a shader as opaque and disables blending.
        if (blend != null) {
            RenderSystem.enableBlend();
            RenderSystem.blendEquation(blend[0]);
            RenderSystem.blendFuncSeparate(blend[1], blend[2], blend[3], blend[4]);
        }
    }

    /** Stops using the program and unbinds its sampler textures. */
    public void m_173362_() {
        GL20.glUseProgram(0);
        for (int unit = 0; unit < samplerNames.size(); unit++) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
    }

    /** Deletes the GL program. */
    public void close() {
        // Only the program is deleted; Minecraft's close also closes each uniform.
        GL20.glDeleteProgram(program);
    }

    @Override
    public String toString() {
        return "ShaderInstance[" + name + "]";
    }
}
