/*
 * Displays and edits the graph of NoS nodes reachable from a root node of a Base: each node is a
 * PanelNoS placed at fixed coordinates on a panel with no layout manager, and each successor link
 * is drawn as an arrow. The shared mode field drives editing: a menu action sets creeLien,
 * creeFils or supprimeLien, and the next click on a node (noduleClique) or on the background
 * (mousePressed) completes the operation and returns to normal. vueNodCourant holds the selected
 * node view that link, rename and delete operations act on. Closing first asks about nodes no
 * longer reachable from the root, and on close the frame size is saved in the base's graph for
 * that root.
 */
package nos.edit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import nos.obj.Base;
import nos.obj.Edi;
import nos.obj.NoS;
import nos.run.Bilan;
import nos.run.edit.FenTexte;
import nos.utils.ToolNos;


/**
 * Internal frame that owns the edit state (mode, selection, pending child name) and the Graphe
 * menu, while the inner panel draws and tracks the node views.
 */
public class FenGraphe extends JInternalFrame implements InternalFrameListener {

	/**
	 * Base whose node map, graph objects and window list this frame reads and updates.
	 */
	private Base base;
	/**
	 * Root node, looked up by name in the constructor; the displayed set, link drawing, orphan
	 * check and saved size all start from it.
	 */
	private NoS nodInit;
	/**
	 * Selected node view, null until a node is clicked or set; supprimeNoS, nouveauLien,
	 * supprimeLien and saisieNouveauNomNoS refuse to run while it is null.
	 */
	private PanelNoS vueNodCourant;

	/**
	 * normal is idle; the other three values mark an operation started from a menu that waits for
	 * a click to finish.
	 */
	public enum Mode {
		normal, creeLien, creeFils, supprimeLien
	};

	/**
	 * The inner class reads the outer mode, selection, base and buttons directly, so it only works
	 * inside a FenGraphe.
	 */
	public class PanelGraphe extends JPanel implements MouseListener {

		/**
		 * The outer buttons already exist here because field initialisers run before the outer
		 * constructor body that builds this panel.
		 */
		public PanelGraphe(int x, int y) {
			super();
			mode = Mode.normal;
			this.reinitTaille();
			this.setLayout(null);
			setBackground(Color.white);
			this.setOpaque(true);
			this.registerEventListeners();
		}

		/**
		 * The mode is set before the dialog opens so that creeNoS takes the child branch and waits
		 * for a background click instead of creating the node at once.
		 */
		public void actionCreeFils() {
			mode = Mode.creeFils;
			saisieNouveauNoS();
		}

		/**
		 * The next node click, handled in noduleClique, adds a link from the selected node to the
		 * clicked one.
		 */
		public void actionCreeLien() {
			changeCurseur(Cursor.CROSSHAIR_CURSOR);
			mode = Mode.creeLien;
		}

		public void actionRenommeNoS() {
			saisieNouveauNomNoS();
		}

		/**
		 * A view whose NoS equals one already shown is not added, which lets rallongeTout offer
		 * every reachable node without duplicates; otherwise taille grows to cover the view's
		 * top-left corner, e.g. a view at x=420 turns 300x300 into 420x300.
		 */
		public void ajouteNoS(PanelNoS vueNoS) {
			Object[] composants = this.getComponents();
			for (int i = 0; i < composants.length; i++) {
				if (composants[i].getClass().getName() == "nos.edit.PanelNoS") {
					PanelNoS vue = (PanelNoS) composants[i];
					if (vue.getNoS().equals(vueNoS.getNoS())) {
						vueNoS.repaint();
						return;
					}
				}
			}
			this.add(vueNoS);
			if (vueNoS.getX() > taille.getWidth()) {
				taille.setSize(vueNoS.getX(), taille.getHeight());
			}
			if (vueNoS.getY() > taille.getHeight()) {
				taille.setSize(taille.getWidth(), vueNoS.getY());
			}
		}

		/**
		 * Counts shown nodes missing from the root's reachable list; with none it returns
		 * NO_OPTION without asking, and callers close only on NO_OPTION, so answering Yes or
		 * dismissing the dialog keeps the window open.
		 */
		public int checkNosOrphelin() {
			int option = JOptionPane.NO_OPTION;
			int count = 0;
			Object[] composants = this.getComponents();
			for (int i = 0; i < composants.length; i++) {
				if (composants[i].getClass().getName() == "nos.edit.PanelNoS") {
					PanelNoS vue = (PanelNoS) composants[i];
					if (!nodInit.tousLesNoSSuivants().contains(vue.getNoS()))
						count++;
				}
			}
			// One orphan gets the singular message and more get the plural one with the count.
			if (count == 1) {
				option = JOptionPane
						.showConfirmDialog(
								this,
								"Il y a un NoS non rattaché aux autres NoS qui sera perdu\nsi vous fermez cette fenêtre. Annuler la fermeture ?",
								"Attention...", JOptionPane.YES_NO_OPTION);
			}
			if (count > 1) {
				option = JOptionPane
						.showConfirmDialog(
								this,
								"Il y a "
										+ count
										+ " NoS non rattachés aux autres NoS qui seront perdus\nsi vous fermez cette fenêtre. Annuler la fermeture ?",
								"Attention...", JOptionPane.YES_NO_OPTION);
			}
			return option;
		}

		/**
		 * Linear scan over child views comparing NoS with equals, so its cost grows with the
		 * number of shown nodes.
		 */
		public boolean contientNoS(NoS nos) {
			Object[] composants = this.getComponents();
			for (int i = 0; i < composants.length; i++) {
				if (composants[i].getClass().getName() == "nos.edit.PanelNoS") {
					PanelNoS vue = (PanelNoS) composants[i];
					if (vue.getNoS().equals(nos)) {
						return true;
					}
				}
			}
			return false;
		}


		// Trace le segment puis une pointe de flèche en son milieu
		private void dessineUneFleche(Graphics2D g2, int x1, int y1, int x2,
				int y2) {

			// The arrowhead sits at the midpoint of the segment rather than at the destination, so
			// it is not hidden under the destination's box.
			int x = (x1 + x2) / 2;
			int y = (y1 + y2) / 2;
			double angle = 30.0;
			int longFleche = 10;

			g2.draw(new Line2D.Double(x1, y1, x2, y2));
			// This ratio is dx/dy, the inverse of the usual slope, hence the PI/2 term below; for
			// a horizontal link the double division gives Infinity and atan gives PI/2.
			double pente = (double) (x2 - x1) / (y2 - y1);
			double alpha = Math.PI / 2 - Math.toRadians(angle)
					- Math.atan(pente);
			double beta = Math.atan(pente) - Math.toRadians(angle);
			// atan only covers half a turn, so links going upwards turn both barbs by PI to keep
			// the head pointing at the destination.
			if (y1 > y2) {
				alpha = alpha + Math.PI;
				beta = beta + Math.PI;
			}

			// Example, horizontal link to the right: alpha is -30 degrees and beta 60 degrees,
			// giving barb ends near (x-8.7, y+5) and (x-8.7, y-5), a head pointing right.
			double cx = x - longFleche * Math.cos(alpha);
			double cy = y - longFleche * Math.sin(alpha);
			g2.draw(new Line2D.Double(x, y, cx, cy));

			double bx = x - longFleche * Math.sin(beta);
			double by = y - longFleche * Math.cos(beta);
			g2.draw(new Line2D.Double(x, y, bx, by));

		}

		/**
		 * Endpoints come from the positions stored in each NoS, not from the views' current
		 * bounds.
		 */
		private void dessineUnLien(NoS origine, NoS dest, Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(Color.BLACK);
			int x1 = origine.getPosX();
			int y1 = origine.getPosY();
			int x2 = dest.getPosX();
			int y2 = dest.getPosY();
			int l = PanelNoS.LARGEUR;
			int h = PanelNoS.HAUTEUR;
			// The half box offset moves each end from a node's top-left corner to the centre of
			// its box. It matches the margin that getTaille adds.
			dessineUneFleche(g2, x1 + l / 2, y1 + h / 2, x2 + l / 2, y2 + h / 2);
		}

		/**
		 * Erases at once by redrawing each outgoing arrow in white, outside the normal paint
		 * cycle.
		 */
		public void effaceLienSous(NoS nos) {
			for (String suivant : nos.getSuivants()) {
				effaceUnLien(nos, base.getNoS(suivant));
			}
		}

		/**
		 * taille is reset before removal; callers re-add the views they keep through ajouteNoS,
		 * which grows it again. Views whose NoS is not in the set stay on the panel.
		 */
		public void effaceNoS(Set<NoS> noSAEffacer) {
			this.reinitTaille();
			Object[] composants = this.getComponents();
			for (int i = 0; i < composants.length; i++) {
				if (composants[i].getClass().getName() == "nos.edit.PanelNoS") {
					PanelNoS vue = (PanelNoS) composants[i];
					if (noSAEffacer.contains(vue.getNoS())) {
						this.remove(vue);
					}
				}
			}
		}

		/**
		 * Same geometry as dessineUnLien painted in the background colour through a temporary
		 * Graphics, which is disposed after use; the next full repaint draws links from the model
		 * again.
		 */
		private void effaceUnLien(NoS origine, NoS dest) {
			Graphics2D g2 = (Graphics2D) this.getGraphics();
			g2.setColor(Color.WHITE);
			int x1 = origine.getPosX();
			int y1 = origine.getPosY();
			int x2 = dest.getPosX();
			int y2 = dest.getPosY();
			int l = PanelNoS.LARGEUR;
			int h = PanelNoS.HAUTEUR;
			dessineUneFleche(g2, x1 + l / 2, y1 + h / 2, x2 + l / 2, y2 + h / 2);
			g2.dispose();
		}

		/**
		 * In creeLien, Escape only cancels the pending link.
		 */
		private Action escape() {
			if (mode == Mode.creeLien) {
				changeCurseur(Cursor.DEFAULT_CURSOR);
				mode = Mode.normal;
			} else {
				// Escape closes like Fermer le graphe, after the orphan prompt. This holds in every
				// mode except creeLien, including creeFils and supprimeLien.
				if (checkNosOrphelin() == JOptionPane.NO_OPTION) {
					dispose();
				}
			}
			return null;
		}

		/**
		 * Reachable nodes that currently have a view, so nodes hidden by shortening and orphans
		 * not reachable from the root are both excluded.
		 */
		public Set<NoS> getListeNosAffiches() {
			List<NoS> liste = nodInit.tousLesNoSSuivants();
			List<NoS> aRetirer = new ArrayList<NoS>();
			for (NoS nos : liste) {
				if (!this.contientNoS(nos))
					aRetirer.add(nos);
			}
			liste.removeAll(aRetirer);
			return new HashSet<NoS>(liste);
		}

		/**
		 * One box width and height are added because taille tracks top-left corners, so the
		 * farthest node still fits in the scroll area.
		 */
		public Dimension getTaille() {
			return new Dimension(taille.width + PanelNoS.LARGEUR, taille.height + PanelNoS.HAUTEUR);
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
		}

		@Override
		public void mouseEntered(MouseEvent evt) {
		}

		@Override
		public void mouseExited(MouseEvent evt) {
		}

		/**
		 * In creeFils a press on the background places the new child at the pointer through
		 * creeFils.
		 */
		@Override
		public void mousePressed(MouseEvent evt) {
			if (mode == Mode.creeFils) {
				creeFils();
			}
		}

		@Override
		public void mouseReleased(MouseEvent evt) {
		}

		/**
		 * The pending operation uses the previous selection as origin before the selection moves
		 * to the clicked view; supprimeLien removes the link in either direction, whichever
		 * exists.
		 */
		public void noduleClique(PanelNoS vueNod) {
			if (mode == Mode.creeLien) {
				vueNodCourant.getNoS().addSuivant(vueNod.getNoS().getNom());
				changeCurseur(Cursor.DEFAULT_CURSOR);
				mode = Mode.normal;
			}
			if (mode == Mode.supprimeLien) {
				if (vueNodCourant.getNoS().getSuivants()
						.contains(vueNod.getNoS().getNom()))
					vueNodCourant.getNoS().removeSuivant(vueNod.getNoS().getNom());
				if (vueNod.getNoS().getSuivants()
						.contains(vueNodCourant.getNoS().getNom()))
					vueNod.getNoS().removeSuivant(vueNodCourant.getNoS().getNom());
				changeCurseur(Cursor.DEFAULT_CURSOR);
				mode = Mode.normal;
			}
			// The previous selection is drawn back in its normal look before being replaced.
			if (vueNodCourant != null) {
				vueNodCourant.dessineNormal();
			}
			vueNodCourant = vueNod;
		}

		/**
		 * Links are drawn after the background and before Swing paints the child views, so arrows
		 * run under the node boxes.
		 */
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			dessineLiens(g);
		}

		/**
		 * Fermer disposes directly, without the orphan prompt used by the menu and the close
		 * button.
		 */
		private void registerEventListeners() {
			addMouseListener(this);


			boutonEnregistrer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
				}
			});

			boutonFermer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					dispose();
				}
			});


			ActionListener actionListenerEsc = new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					escape();
				}
			};
			// WHEN_IN_FOCUSED_WINDOW makes Escape work whenever the containing window has focus,
			// not only when the panel itself does.
			KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			registerKeyboardAction(actionListenerEsc, stroke,
					JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		/**
		 * 300x300 is the smallest extent the panel reports, before the box margin is added.
		 */
		private void reinitTaille() {
			taille = new Dimension(300, 300);
		};

		/**
		 * Largest top-left corner seen among added views since the last reset.
		 */
		private Dimension taille;

	}


	private JButton boutonEnregistrer = new JButton("Enregistrer");
	private JButton boutonFermer = new JButton("Fermer");
	private PanelGraphe panelGraphe;
	/**
	 * Child name kept between the creation dialog and the background click; null outside creeFils.
	 */
	private String nomFils;
	private JMenuBar menuBar;

	/**
	 * Shared by the frame and the panel; the panel constructor sets it to normal.
	 */
	public Mode mode;

	/**
	 * Demo frame with three fixed nodes and no Base or root, so the menus, closing logic and
	 * operations that use base or nodInit cannot be used with it.
	 */
	public FenGraphe() {
		super("Graphe");

		JPanel panel = new PanelGraphe(550, 440);

		PanelNoS nodule1 = new PanelNoS("Nodule 1", 100, 40);
		panel.add(nodule1);

		PanelNoS nodule2 = new PanelNoS("Nodule 2", 10, 150);
		panel.add(nodule2);

		PanelNoS nodule3 = new PanelNoS("Nodule 3", 200, 150);
		panel.add(nodule3);

		getContentPane().add(panel);
		setSize(panel.getSize());
	}

	public FenGraphe(String nomNodInit, Base nouvelleBase) {

		// DO_NOTHING_ON_CLOSE leaves the close decision to internalFrameClosing and its orphan
		// prompt.
		super("Graphe <" + nomNodInit + ">", true, true, true, true);
		this.addInternalFrameListener(this);
		base = nouvelleBase;
		setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		panelGraphe = new PanelGraphe(550, 440);
		JScrollPane scrollPane = new JScrollPane(panelGraphe);
		nodInit = base.getAssocNos().get(nomNodInit);
		// A fresh set is passed each time, which the traversal receives as its working set.
		for (NoS nos : nodInit.tousLesNoSSuivantsAafficher(new HashSet<NoS>())) {
			PanelNoS n = new PanelNoS(nos, panelGraphe);
			panelGraphe.ajouteNoS(n);
		}
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		// The preferred size is set after every view is added, so the scroll pane knows the full
		// extent of the graph.
		panelGraphe.setPreferredSize(panelGraphe.getTaille());
		installeMenus();
	}

	/**
	 * Drops a pending creeFils without creating anything.
	 */
	public void cancelCreeNos() {
		mode = Mode.normal;
	}

	public void changeCurseur(int valeurCurseur) {
		this.setCursor(Cursor.getPredefinedCursor(valeurCurseur));
	}

	/**
	 * Needs nomFils set by creeNoS and a selected node, which becomes the parent; the position is
	 * stored as the text x@y.
	 */
	public void creeFils() {
		NoS fils = base.creeNoS(nomFils);
		fils.setPosition(panelGraphe.getMousePosition().x + "@"
				+ panelGraphe.getMousePosition().y);
		PanelNoS n = new PanelNoS(fils, panelGraphe);
		panelGraphe.add(n);
		this.repaint();
		Edi.nos().refreshListeNoS();
		vueNodCourant.getNoS().addSuivant(nomFils);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		mode = Mode.normal;
		nomFils = null;
	}

	/**
	 * In creeFils mode only the name is stored and the crosshair shown; the node is made on the
	 * next background press.
	 */
	public void creeNoS(String nom) {
		if (mode == Mode.creeFils) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			nomFils = nom;
		} else {
			NoS nouveau = base.creeNoS(nom);
			PanelNoS n = new PanelNoS(nouveau, panelGraphe);
			panelGraphe.add(n);
			this.repaint();
			Edi.nos().refreshListeNoS();
		}
	}

	/**
	 * Successors of a node whose getRaccourci is true are not drawn, and links to nodes without a
	 * view are skipped.
	 */
	private void dessineLiens(Graphics g) {
		for (NoS origine : nodInit
				.tousLesNoSSuivantsAafficher(new HashSet<NoS>())) {
			if (!origine.getRaccourci()) {
				for (String nom : origine.getSuivants()) {
					NoS dest = base.getAssocNos().get(nom);
					if (panelGraphe.contientNoS(dest))
						panelGraphe.dessineUnLien(origine, dest, g);
				}
			}
		}
	}


	/**
	 * The bar is kept in menuBar so internalFrameActivated can put this graph's menus back
	 * whenever the frame regains focus.
	 */
	private void installeMenus() {
		FenEdiNoS ed = ((FenEdiNoS) Edi.nos().fen());
		menuBar = ed.menuBarEdinos();
		menuBar.add(ed.menuBase());
		menuBar.add(menuGraphe());
		Edi.nos().fen().setJMenuBar(menuBar);
		Edi.nos().fen().setVisible(true);
	}

	@Override
	public void internalFrameActivated(InternalFrameEvent e) {
		Edi.nos().fen().setJMenuBar(menuBar);
		Edi.nos().fen().setVisible(true);
	}

	/**
	 * Unregisters the frame from the base and stores its current size in the base's graph for the
	 * root.
	 */
	@Override
	public void internalFrameClosed(InternalFrameEvent e) {
		base.retireFen(this);
		base.getGraphe(nodInit.getNom()).setTaille(this.getSize());
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		// Same check as the Fermer le graphe menu item: the frame closes only on NO_OPTION.
		int option = panelGraphe.checkNosOrphelin();
		if (option == JOptionPane.NO_OPTION) {
			dispose();
		}
	}

	@Override
	public void internalFrameDeactivated(InternalFrameEvent e) {
		((FenEdiNoS) Edi.nos().fen()).setMenuBar();
	}

	@Override
	public void internalFrameDeiconified(InternalFrameEvent e) {
	}

	@Override
	public void internalFrameIconified(InternalFrameEvent e) {
	}

	@Override
	public void internalFrameOpened(InternalFrameEvent e) {
	}

	public NoS getNodInit() {
		return nodInit;
	}

	/**
	 * Each enabled item calls a method of this frame, so the menu acts on this graph's root and
	 * current selection.
	 */
	public JMenu menuGraphe() {
		JMenu menu = new JMenu("Graphe");
		JMenuItem menuItem;
		menuItem = new JMenuItem("Vérifier le graphe");
		menuItem.setName("VérifierGraphe");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				base.getGraphe(nodInit.getNom()).verifie();
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem("Fabriquer un bilan");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fabriqueBilan();
			}
		});
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem("Nouveau NoS");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ToolNos
				.renvoieModifiers()));
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saisieNouveauNoS();
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem("Renommer NoS");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saisieNouveauNomNoS();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Nouveau Lien");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				nouveauLien();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Nouveau Demi-lien");
		menuItem.setEnabled(false);
		menu.add(menuItem);

		menuItem = new JMenuItem("Annuler l'opération");
		menuItem.setEnabled(false);
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem("Supprimer un NoS");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				supprimeNoS();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Supprimer un Lien");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				supprimeLien();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Supprimer un Demi-lien");
		menuItem.setEnabled(false);
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem("Tout Rallonger");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ToolNos
				.renvoieModifiers()));
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rallongeTout();
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem("Tout raCcourcir");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ToolNos
				.renvoieModifiers()));
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				raccourcitTout();
			}
		});
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem("Fermer le graphe");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int option = panelGraphe.checkNosOrphelin();
				if (option == JOptionPane.NO_OPTION) {
					dispose();
				}
			}
		});
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ToolNos
				.renvoieModifiers()));
		menu.add(menuItem);

		return menu;

	}

	/**
	 * The map entry is removed by name; base.supprimeSuivants then drops references to that name
	 * in other nodes. repaint only queues a paint, so that cleanup runs before the graph is
	 * redrawn.
	 */
	protected void supprimeNoS() {
		if (vueNodCourant == null) {
			JOptionPane.showMessageDialog(Edi.nos().fen(),
					"Veuillez d'abord sélectionner un nos...");
			return;
		}
		String nomNoS = vueNodCourant.getNoS().getNom();
		int rep = JOptionPane.showConfirmDialog(Edi.nos().fen(),
				"Confirmez-vous la suppression du nos <" + nomNoS + "> ?",
				"Suppression d'un nos", JOptionPane.YES_NO_OPTION);
		if (rep == JOptionPane.YES_OPTION) {
			base.getAssocNos().remove(nomNoS);
			panelGraphe.remove(vueNodCourant);
			vueNodCourant = null;
			this.repaint();
			Edi.nos().refreshListeNoS();
			base.supprimeSuivants(nomNoS);
		}
	}

	protected void nouveauLien() {
		if (vueNodCourant == null) {
			JOptionPane.showMessageDialog(Edi.nos().fen(),
					"Veuillez d'abord sélectionner un nos...");
			return;
		} else
			panelGraphe.actionCreeLien();
	}

	/**
	 * Every reachable view is removed, then only the root's direct successors and the root itself
	 * are shown again; the root is added with add, so taille is not grown for it.
	 */
	protected void raccourcitTout() {
		PanelNoS n = null;
		nodInit.raccourcitTousLesSuivants();
		Set<NoS> set = new HashSet<NoS>();
		set.addAll(nodInit.tousLesNoSSuivants());
		panelGraphe.effaceNoS(set);
		for (String s : nodInit.getSuivants()) {
			n = new PanelNoS(base.getNoS(s), panelGraphe);
			panelGraphe.ajouteNoS(n);
		}
		n = new PanelNoS(nodInit, panelGraphe);
		panelGraphe.add(n);
		panelGraphe.setPreferredSize(panelGraphe.getTaille());
		this.repaint();
	}

	/**
	 * Re-adds every reachable node; ajouteNoS skips duplicates and grows taille for each view.
	 */
	protected void rallongeTout() {
		PanelNoS n = null;
		nodInit.rallongeTousLesSuivants();
		Set<NoS> set = new HashSet<NoS>();
		set.addAll(nodInit.tousLesNoSSuivants());
		panelGraphe.effaceNoS(set);
		for (NoS nos : nodInit.tousLesNoSSuivants()) {
			n = new PanelNoS(nos, panelGraphe);
			panelGraphe.ajouteNoS(n);
		}
		panelGraphe.setPreferredSize(panelGraphe.getTaille());
		this.repaint();
	}

	/**
	 * Needs a selection; the map entry is rekeyed under the new name, and majSuivants rewrites
	 * successor references from the old name.
	 */
	public void renommeNoS(String nouveauNom) {
		String ancienNom = vueNodCourant.getNoS().getNom();
		vueNodCourant.getNoS().setNom(nouveauNom);
		base.getAssocNos().remove(ancienNom);
		base.getAssocNos().put(nouveauNom, vueNodCourant.getNoS());
		vueNodCourant.repaint();
		Edi.nos().refreshListeNoS();
		base.majSuivants(ancienNom, nouveauNom);
	}

	protected void saisieNouveauNomNoS() {
		if (vueNodCourant == null) {
			JOptionPane.showMessageDialog(Edi.nos().fen(),
					"Veuillez d'abord sélectionner un nos...");
			return;
		}
		// The root cannot be renamed here; the message points to the Base menu instead.
		if (vueNodCourant.getNoS().equals(nodInit)) {
			JOptionPane
					.showMessageDialog(Edi.nos().fen(),
							"Veuillez choisir <Renommer un graphe> dans le menu Base...");
			return;
		}
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		FenRenommeNoS customDialog = new FenRenommeNoS(this, vueNodCourant
				.getNoS().getNom());
		customDialog.pack();
		customDialog.setLocationRelativeTo(this);
		customDialog.setVisible(true);
	}

	protected void saisieNouveauNoS() {
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		FenCreeNoS customDialog = new FenCreeNoS(this);
		customDialog.pack();
		customDialog.setLocationRelativeTo(this);
		customDialog.setVisible(true);
	}

	/**
	 * Unlike noduleClique, this does not restore the previous selection's normal look.
	 */
	public void setVueNodCourant(PanelNoS vueNod) {
		vueNodCourant = vueNod;
	}

	protected void supprimeLien() {
		if (vueNodCourant == null) {
			JOptionPane.showMessageDialog(Edi.nos().fen(),
					"Veuillez d'abord sélectionner un nos...");
			return;
		} else {
			changeCurseur(Cursor.CROSSHAIR_CURSOR);
			mode = Mode.supprimeLien;
		}
	}

	/**
	 * The report comes from the base's graph for the root; the text window is registered with the
	 * current base before it opens in the main window.
	 */
	protected void fabriqueBilan() {
		Bilan bilan = base.getGraphe(nodInit.getNom()).bilan();
		FenTexte fen = new FenTexte(bilan.resultat(), "Bilan de <"
				+ bilan.getNomNosInitial() + ">", "Bilan", bilan
				.getNomNosInitial(), "cou");
		fen.setSize(500, 350);
		Edi.nos().getBaseCourante().ajouteFen(fen);
		((FenEdiNoS) Edi.nos().fen()).ouvreInternalFrame(fen);
	}

}
