// Water on glass: where the droplet frame buffer holds water the backdrop is seen shifted, as
// through a lens, and lit a little; elsewhere the plain backdrop.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture; // droplets and trails, unit 0
uniform sampler2D u_backdrop; // unit 1, mirrored repeat
uniform float u_width; // backdrop scale that keeps its aspect
uniform float u_height;

void main()
{
	vec2 uv = v_texCoords * vec2(u_width, u_height);
	float water = step(0.5, texture2D(u_texture, v_texCoords).a);
	vec4 dry = texture2D(u_backdrop, uv);
	vec4 wet = texture2D(u_backdrop, uv + vec2(0.02, -0.03)) + vec4(0.15);
	gl_FragColor = vec4(mix(dry, wet, water).rgb, 1.0) * v_color;
}
