/*
 * hexxagonai: the computer player, called through JNI by HexxagonApp.
 *
 * The board is Game.cells: 81 cells, index y*9+x; 0 empty, 1..3 a side's piece, anything else
 * no cell. A move to an adjacent cell clones, a move to a cell at distance two jumps (the source
 * empties); the target's neighbours held by another side turn to the mover. A side with no move
 * passes. Sides move in turn 1..n.
 *
 * The search is paranoid minimax with alpha-beta: the side to play at the root maximises
 * count[root] - max(count of every other side) and every other side minimises it (with two sides
 * this is the plain piece difference). Ending positions are scored as HexGame.isReady and the
 * fill in HexxagonGameActivity end the game: when only one side can still move, it gets the empty
 * cells joined to its pieces. Iterative deepening runs up to the given depth (clamped to
 * 1..MAX_DEPTH) and keeps the best move of the last finished depth once TIME_LIMIT_MS is spent.
 */
#include <jni.h>
#include <stdatomic.h>
#include <string.h>
#include <time.h>

#define MAX_DEPTH 6
#define MAX_MOVES (81 * 13) /* one clone and at most 12 jumps into each empty cell */
#define TIME_LIMIT_MS 800
#define WIN 10000

/* the first six offsets are the adjacent cells (as HexGame.NEIGHBOR_DX/DY), the rest the jumps */
static const int DX[18] = { -1, 1, 0, 0, -1, 1, -2, -1, 0, 1, 2, 2, 2, 1, 0, -1, -2, -2 };
static const int DY[18] = { 0, 0, -1, 1, -1, 1, -2, -2, -2, -1, 0, 1, 2, 2, 2, 1, 0, -1 };

/* set by aiCancel on the main thread, cleared by aiPreExecute on the AI thread */
static atomic_int cancelled;

/* the rest is touched by the AI thread only */
static int sides, root, aborted, timed;
static long nodes;
static struct timespec started;
static unsigned int seed = 1;

/* Returns the index of the neighbour d of cell i, or -1 off the 9x9 grid. */
static int neighbour(int i, int d)
{
	int x = i % 9 + DX[d], y = i / 9 + DY[d];
	return (x < 0 || x > 8 || y < 0 || y > 8) ? -1 : y * 9 + x;
}

static int can_move(const int *b, int s)
{
	for (int i = 0; i < 81; i++) {
		if (b[i] != s)
			continue;
		for (int d = 0; d < 18; d++) {
			int j = neighbour(i, d);
			if (j >= 0 && b[j] == 0)
				return 1;
		}
	}
	return 0;
}

/* Fills the empty cells joined to side s's pieces through adjacent cells. */
static void flood(int *b, int s)
{
	int progress;
	do {
		progress = 0;
		for (int i = 0; i < 81; i++) {
			if (b[i] != 0)
				continue;
			for (int d = 0; d < 6; d++) {
				int j = neighbour(i, d);
				if (j >= 0 && b[j] == s) {
					b[i] = s;
					progress = 1;
					break;
				}
			}
		}
	} while (progress);
}

/* The score of a position for root: count[root] - max(others), WIN added on an ended game. */
static int score(const int *b, int over)
{
	int c[4] = { 0, 0, 0, 0 }, best = 0;
	for (int i = 0; i < 81; i++)
		if (b[i] > 0)
			c[b[i]]++;
	for (int s = 1; s <= sides; s++)
		if (s != root && c[s] > best)
			best = c[s];
	int diff = c[root] - best;
	if (!over || diff == 0)
		return diff;
	return diff > 0 ? WIN + diff : diff - WIN;
}

/* As HexGame.isReady: returns 1 and the final score when the game is over, else 0. */
static int game_over(const int *b, int *value)
{
	int only = 0, count = 0;
	for (int s = 1; s <= sides; s++)
		if (can_move(b, s)) {
			only = s;
			count++;
		}
	if (count > 1)
		return 0;
	int f[81];
	memcpy(f, b, sizeof f);
	if (count == 1) {
		int mine = 1;
		for (int i = 0; i < 81 && mine; i++)
			mine = b[i] <= 0 || b[i] == only;
		flood(f, only);
		if (!mine && can_move(f, only))
			return 0;
	}
	*value = score(f, 1);
	return 1;
}

/*
 * Writes side s's moves as (source << 8) | target, captures first, clones before jumps: one
 * clone per empty cell next to a piece of s (from the first such piece in the order of DX/DY),
 * and every jump.
 */
static int gen_moves(const int *b, int s, int *out, int shuffle)
{
	int raw[MAX_MOVES], key[MAX_MOVES], n = 0, start[15] = { 0 };
	for (int t = 0; t < 81; t++) {
		if (b[t] != 0)
			continue;
		int flips = 0;
		for (int d = 0; d < 6; d++) {
			int j = neighbour(t, d);
			if (j >= 0 && b[j] > 0 && b[j] != s)
				flips++;
		}
		for (int d = 0; d < 18; d++) {
			int j = neighbour(t, d);
			if (j < 0 || b[j] != s)
				continue;
			key[n] = 2 * flips + (d < 6);
			raw[n++] = (j << 8) | t;
			if (d < 6)
				d = 5; /* one clone per target, then its jumps */
		}
	}
	if (shuffle) {
		for (int i = n - 1; i > 0; i--) {
			seed = seed * 1103515245u + 12345u;
			int j = (seed >> 16) % (i + 1), m = raw[i], k = key[i];
			raw[i] = raw[j]; key[i] = key[j];
			raw[j] = m; key[j] = k;
		}
	}
	/* counting sort on the key, highest first */
	for (int i = 0; i < n; i++)
		start[13 - key[i] + 1]++;
	for (int k = 1; k < 15; k++)
		start[k] += start[k - 1];
	for (int i = 0; i < n; i++)
		out[start[13 - key[i]]++] = raw[i];
	return n;
}

static void play(int *b, int s, int m)
{
	int from = m >> 8, to = m & 0xFF;
	int dx = from % 9 - to % 9, dy = from / 9 - to / 9;
	if (dx < -1 || dx > 1 || dy < -1 || dy > 1 || dx * dy == -1)
		b[from] = 0;
	b[to] = s;
	for (int d = 0; d < 6; d++) {
		int j = neighbour(to, d);
		if (j >= 0 && b[j] > 0)
			b[j] = s;
	}
}

static long elapsed_ms(void)
{
	struct timespec now;
	clock_gettime(CLOCK_MONOTONIC, &now);
	return (now.tv_sec - started.tv_sec) * 1000 + (now.tv_nsec - started.tv_nsec) / 1000000;
}

static int search(const int *b, int s, int depth, int alpha, int beta)
{
	int value;
	if ((++nodes & 1023) == 0 && (atomic_load(&cancelled) || (timed && elapsed_ms() > TIME_LIMIT_MS)))
		aborted = 1;
	if (aborted)
		return 0;
	if (game_over(b, &value))
		return value;
	if (depth == 0)
		return score(b, 0);

	int moves[MAX_MOVES], n = gen_moves(b, s, moves, 0), next = s % sides + 1;
	if (n == 0)
		return search(b, next, depth, alpha, beta); /* pass: the game is not over, someone moves */

	int max = s == root, best = max ? -2 * WIN : 2 * WIN;
	for (int i = 0; i < n && alpha < beta; i++) {
		int c[81];
		memcpy(c, b, sizeof c);
		play(c, s, moves[i]);
		value = search(c, next, depth - 1, alpha, beta);
		if (max ? value > best : value < best)
			best = value;
		if (max && best > alpha)
			alpha = best;
		if (!max && best < beta)
			beta = best;
	}
	return best;
}

JNIEXPORT void JNICALL Java_eu_bl_hexxagon_HexxagonApp_aiPreExecute(JNIEnv *env, jclass cls)
{
	atomic_store(&cancelled, 0);
	clock_gettime(CLOCK_MONOTONIC, &started);
	seed ^= (unsigned int)started.tv_nsec;
}

JNIEXPORT void JNICALL Java_eu_bl_hexxagon_HexxagonApp_aiCancel(JNIEnv *env, jclass cls)
{
	atomic_store(&cancelled, 1);
}

JNIEXPORT jint JNICALL Java_eu_bl_hexxagon_HexxagonApp_aiExecute(JNIEnv *env, jclass cls,
		jintArray board, jint side, jint depth)
{
	int b[81], moves[MAX_MOVES], n, result = -1;
	if ((*env)->GetArrayLength(env, board) < 81 || side < 1 || side > 3)
		return -1;
	(*env)->GetIntArrayRegion(env, board, 0, 81, (jint *)b);
	sides = side;
	for (int i = 0; i < 81; i++) {
		if (b[i] < 0 || b[i] > 3)
			b[i] = -1;
		if (b[i] > sides)
			sides = b[i];
	}
	depth = depth < 1 ? 1 : depth > MAX_DEPTH ? MAX_DEPTH : depth;
	root = side;
	nodes = 0;
	aborted = 0;
	clock_gettime(CLOCK_MONOTONIC, &started);
	n = gen_moves(b, side, moves, 1);

	for (int d = 1; d <= depth && n > 0 && !aborted; d++) {
		int best = -2 * WIN, bestIndex = 0;
		timed = d > 1; /* the first depth always finishes, so there is always a move */
		for (int i = 0; i < n; i++) {
			int c[81];
			memcpy(c, b, sizeof c);
			play(c, side, moves[i]);
			int value = search(c, side % sides + 1, d - 1, best, 2 * WIN);
			if (aborted)
				break;
			if (value > best) {
				best = value;
				bestIndex = i;
			}
		}
		if (aborted)
			break;
		/* the best move so far is searched first at the next depth */
		result = moves[bestIndex];
		memmove(moves + 1, moves, bestIndex * sizeof(int));
		moves[0] = result;
	}
	return atomic_load(&cancelled) ? -1 : result;
}
