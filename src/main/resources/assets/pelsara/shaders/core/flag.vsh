#version 150

// Cloth vertex: the same function as FlagMesh.render on the CPU, fed by the node and light textures.

in vec3 a_pos;
in vec2 a_uv;
in vec3 a_nrm;
in vec3 a_col;
in vec4 a_f;
in vec3 a_g;

uniform sampler2D Sampler2;
uniform sampler2D NodeTex;
uniform sampler2D LightTex;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform int FogShape;
uniform vec3 Light0_Direction;
uniform vec3 Light1_Direction;

uniform vec3 AxisS;
uniform vec3 AxisT;
uniform vec3 AxisV;
uniform vec3 Pivot;
uniform vec3 Move;
uniform vec3 Scale;
uniform vec3 RotR0;
uniform vec3 RotR1;
uniform vec3 RotR2;
uniform vec3 NrmR0;
uniform vec3 NrmR1;
uniform vec3 NrmR2;
uniform vec4 Mode;
uniform vec4 BrightA;
uniform vec2 BrightB;

out float vertexDistance;
out vec4 vertexColor;
out vec4 lightMapColor;
out vec2 texCoord0;

// Texel k of the node at column c, row r holds the node's floats 4k..4k+3.
vec4 nodeTexel(int c, int r, int k) {
    return texelFetch(NodeTex, ivec2(c * 4 + k, r), 0);
}

float faceBrightness(int face) {
    return face < 4 ? BrightA[face] : BrightB[face - 4];
}

vec3 rotate(vec3 v) {
    return vec3(dot(RotR0, v), dot(RotR1, v), dot(RotR2, v));
}

float diffuse(vec3 light, vec3 n) {
    float l = length(light);
    return l > 0.0 ? max(0.0, dot(light / l, n)) : 0.0;
}

void main() {
    int c = int(floor(a_g.x + 0.5));
    int r = int(floor(a_g.y + 0.5));
    vec4 t0 = nodeTexel(c, r, 0);
    vec4 t1 = nodeTexel(c, r, 1);
    vec4 t2 = nodeTexel(c, r, 2);
    vec4 t3 = nodeTexel(c, r, 3);
    vec3 d = t0.xyz;
    vec3 dS = vec3(t0.w, t1.xy);
    vec3 dT = vec3(t1.zw, t2.x);
    vec3 dV = t2.yzw;
    vec3 dK = t3.xyz;

    vec3 p = a_pos + d + a_f.x * dS + a_f.y * dK + a_f.z * dV;
    vec3 n = a_nrm + dot(a_nrm, AxisS) * dS + dot(a_nrm, AxisT) * dT + dot(a_nrm, AxisV) * dV;
    float nl = length(n);
    n = nl > 1e-6 ? n / nl : a_nrm;

    int face = clamp(int(floor(a_f.w + 0.5)), 0, 5);
    float pc = clamp(faceBrightness(face), 0.0, 100.0);
    float dim = pc >= 50.0 ? 1.0 : pc / 50.0;
    float boost = pc <= 50.0 ? 0.0 : (pc - 50.0) / 50.0;
    vec3 col = min(a_col * dim, vec3(1.0));
    vec2 light = texelFetch(LightTex, ivec2(int(floor(a_g.z + 0.5)), 0), 0).rg;
    if (boost > 0.0) {
        vec3 u = n + (vec3(0.0, 1.0, 0.0) - n) * boost;
        float ul = length(u);
        n = ul > 1e-6 ? u / ul : vec3(0.0, 1.0, 0.0);
        light = floor(light + (240.0 - light) * boost + 0.5);
    }
    if (Mode.x > 0.5) {
        p = Pivot + Move + rotate(Scale * (p - Pivot));
        n = normalize(rotate(Mode.y > 0.5 ? n / Scale : n));
    }

    vec3 nv = vec3(dot(NrmR0, n), dot(NrmR1, n), dot(NrmR2, n));
    float vl = length(nv);
    nv = vl > 1e-6 ? nv / vl : nv;
    vec4 viewPos = ModelViewMat * vec4(p, 1.0);
    gl_Position = ProjMat * viewPos;
    vertexDistance = FogShape == 1 ? max(length(viewPos.xz), abs(viewPos.y)) : length(viewPos.xyz);
    // Ambient 0.4 plus 0.6 of the two directional lights, at most 1.
    float lit = min(1.0, 0.4 + 0.6 * (diffuse(Light0_Direction, nv) + diffuse(Light1_Direction, nv)));
    vertexColor = vec4(col * lit, 1.0);
    lightMapColor = texelFetch(Sampler2, clamp(ivec2(light / 16.0), 0, 15), 0);
    texCoord0 = a_uv;
}
