/*
 * Builds the 29 card faces into the shared static cards array by cutting pieces out of the sprite
 * sheet /images/cards.png. The constructor allocates the array before calling buildCardImages,
 * which writes into it. For each card the builder first copies four 7 by 9 corner pieces into
 * scratch images, picked by key and shape. It then paints a background strip and those pieces onto
 * a new 20 by 28 image. All cards share the scratch images, so each card is finished before the
 * next one overwrites them.
 */
import javax.microedition.lcdui.Graphics;

public final class CardImages {

	// cards images
	public static GameImage[] cards;

	// constructor
	public CardImages() {

		cards = new GameImage[29];
		
		CardImages.buildCardImages();
	}

	// process card images
	public static final synchronized void buildCardImages() {

		int sHeight = 0, nWidth = 0, nHeight = 0, xWidth = 0, xHeight = 0;
		GameImage sourceImage = null;
		GameImage[] ary = new GameImage[5];
		
		try {

			sourceImage = GameImage.loadImage("/images/cards.png");
			sHeight = sourceImage.getHeight();

			// Both sizes are read back from throwaway images, so xWidth and xHeight become 26 and
			// 35, and nWidth and nHeight become 7 and 9; every offset below is built from them.
			GameImage image = GameImage.createImage(26, 35);
			xWidth = image.getWidth();
			xHeight = image.getHeight();
			image = GameImage.createImage(7, 9);
			nWidth = image.getWidth();
			nHeight = image.getHeight();
			ary[0] = GameImage.createImage(nWidth, nHeight);
			ary[1] = GameImage.createImage(nWidth, nHeight);
			ary[2] = GameImage.createImage(nWidth, nHeight);
			ary[3] = GameImage.createImage(nWidth, nHeight);

		}
		// 异常:文件不存在则抛出
		catch (Exception fnfE) {

			fnfE.printStackTrace();
		}

		// Only slots that are still null are built, so a second call keeps finished cards and
		// retries any whose build threw, for example when the sheet failed to load and sourceImage
		// stayed null.
		for (int j = 20; j < 49 ; j++) {

			// For example, j=21 gives key 6, shape 2, index 1, and j=47 gives key 12, shape 4, index 27.
			int key = j / 4 + 1;
			int shape = j % 4 + 1;
			int index = j - 20 ;

			if (cards[index] == null) {
				try {

					cards[index] = GameImage.createImage(20,28);
					
					Graphics g = cards[index].getGraphics();
				
					if (j == 48){
						// Drawing the sheet at y = 35 - sHeight moves its bottom 35 rows to the
						// top, so this card shows the left end of that bottom strip.
						g.drawImage(sourceImage.image, 0, xHeight - sHeight , 0);
					}
					else{
						switch (shape) {

							case 1: {

								Graphics g2;
								
								g2 = ary[0].getGraphics();
								// Each piece is the sheet drawn at negative offsets into a 7 by 9
								// image. For key 6 the top pieces come from x = 77 in odd shapes
								// and x = 70 in even ones, at rows 0 and 9. The lower pieces use
								// rows 18 and 27 at x 7, 0, 14 or 21 for shapes 1 to 4.
								g2.drawImage(sourceImage.image, -2 * nWidth	* (key - 1) - nWidth, 0, 0);
								g2 = ary[1].getGraphics();
								g2.drawImage(sourceImage.image, -2 * nWidth* (key - 1) - nWidth, -nHeight,	0);
								g2 = ary[2].getGraphics();
								g2.drawImage(sourceImage.image, -nWidth,-2 * nHeight, 0);
								g2 = ary[3].getGraphics();
								g2.drawImage(sourceImage.image, -nWidth,-3 * nHeight, 0);
							
								break;
							}
							case 2: {
								Graphics g2;
								
								g2 = ary[0].getGraphics();
								g2.drawImage(sourceImage.image, -2 * nWidth	* (key - 1), 0, 0);
								g2 = ary[1].getGraphics();
								g2.drawImage(sourceImage.image, -2 * nWidth * (key - 1), -nHeight, 0);
								
								g2 = ary[2].getGraphics();
								g2.drawImage(sourceImage.image, 0,-2 * nHeight, 0);
								g2 = ary[3].getGraphics();
								g2.drawImage(sourceImage.image, 0,-3 * nHeight, 0);
							
								break;
							}
							case 3: {
								Graphics g2;
								
								g2 = ary[0].getGraphics();
								g2.drawImage(sourceImage.image, -2 * nWidth	* (key - 1) - nWidth, 0, 0);
								g2 = ary[1].getGraphics();
								g2.drawImage(sourceImage.image, -2 * nWidth	* (key - 1) - nWidth, -nHeight,	0);
								g2 = ary[2].getGraphics();
								g2.drawImage(sourceImage.image, -2 * nWidth,-2 * nHeight, 0);
								g2 = ary[3].getGraphics();
								g2.drawImage(sourceImage.image, -2 * nWidth,-3 * nHeight, 0);
							
								break;
							}
							case 4: {
								Graphics g2;
							
								g2 = ary[0].getGraphics();
								g2.drawImage(sourceImage.image, -2 * nWidth	* (key - 1), 0, 0);
								g2 = ary[1].getGraphics();
								g2.drawImage(sourceImage.image, -2 * nWidth	* (key - 1), -nHeight,	0);
								g2 = ary[2].getGraphics();
								g2.drawImage(sourceImage.image, -3 * nWidth,-2 * nHeight, 0);
								g2 = ary[3].getGraphics();
								g2.drawImage(sourceImage.image, -3 * nWidth,-3 * nHeight, 0);
							
								break;
							}
						}

						Graphics g3 = cards[index].getGraphics();
						
						// 底图与四个角标
						g3.drawImage(sourceImage.image,-3 * xWidth, xHeight- sHeight, 0);
						
						g3.drawImage(ary[0].image, 2, 2, 0);
						
						g3.drawImage(ary[1].image, 20 - nWidth - 2, 28 - nHeight - 2, 0);
						
						g3.drawImage(ary[2].image, 2, nHeight + 2, 0);
						
						g3.drawImage(ary[3].image, 20 - nWidth - 1, 28 - nHeight * 2 - 2, 0);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}

	}
}
